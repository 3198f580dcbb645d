/*
 * Runs after a type-1 seat message. It enters mode 2 and reopens the canSelect gate, so reading
 * can resume.
 */
package app.game.algorithm;

public class SetReadyTask implements Runnable {
    public final GameController session;

    public SetReadyTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        session.mode = 2;
        session.canSelect = true;
    }
}
