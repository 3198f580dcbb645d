/*
 * Rebuilds the renderer's dialog with both flags false, then has the host's manager start a round.
 */
package app.game.algorithm;

public class NextRoundTask implements Runnable {
    public final GameScreen host;

    public NextRoundTask(GameScreen host) { this.host = host; }

    @Override
    public void run() {
        host.renderer.buildDialog(false, false);
        host.manager.startRound();
    }
}
