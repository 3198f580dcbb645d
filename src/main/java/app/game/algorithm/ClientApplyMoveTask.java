/*
 * Plays a locally chosen card in the engine, then queues an UpdateTrickTask on the table's GL
 * surface so the same hand card is shown in the trick.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class ClientApplyMoveTask implements Runnable {
    public final GameController session;
    public final HeartsRenderer.HandCard result;
    public ClientApplyMoveTask(GameController session, HeartsRenderer.HandCard result) {
        this.session = session;
        this.result = result;
    }
    @Override
    public void run() {
        HeartsGame.play(result.card);
        TableView table = session.table;
        table.surfaceView.queueEvent(new UpdateTrickTask(table, result));
    }
}
