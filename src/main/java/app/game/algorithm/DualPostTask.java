/*
 * Handles a type-7 message by posting a reset and then a start task; both go to the same handler,
 * so they run in that order.
 */
package app.game.algorithm;

public class DualPostTask implements Runnable {
    public final GameController session;

    public DualPostTask(GameController session) { this.session = session; }

    @Override
    public void run() {
        session.handler.post(new ResetGameTask(session));
        session.handler.post(new StartGameTask(session));
    }
}
