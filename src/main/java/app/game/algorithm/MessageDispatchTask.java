/*
 * Applies one client message on that client's reader thread, and keeps trying every 10 ms until
 * the host is ready for it. Passes go to setPass, plays are relayed and then applied on the game
 * handler, and acknowledgements go to onAck. Only after that is the client's next read queued, so
 * one client's messages are handled in the order they arrive.
 */
package app.game.algorithm;

import cards.hearts.ai.HeartsGame;

public class MessageDispatchTask implements Runnable {
    public final MessageReader reader;
    public final GameMessage message;
    public MessageDispatchTask(MessageReader reader, GameMessage message) {
        this.reader = reader;
        this.message = message;
    }
    @Override
    public void run() {
        GameManager manager = reader.manager;
        // The host is ready only while the view runs, the host is waiting, and no dialog, finished
        // trick, swap or received pass is still pending.
        boolean playWaiting = manager.view.running && manager.waiting
                && !manager.view.touchListener.dialogPending && !manager.view.touchListener.trickComplete
                && !manager.view.touchListener.canSwap && !manager.view.touchListener.passReceived;

        if(playWaiting) {
            // A play clears waiting, so later messages are held until the turn logic sets waiting
            // again.
            if(message.type == 6) {
                manager.waiting = false;
            }

            if(message.type == 5) {
                manager.setPass(message.seat, HeartsGame.decodeCards(message.extra));
            } else if(message.type == 6) {
                // The broadcast skips the sender, since message.seat is the sender's own seat.
                manager.broadcast(message);
                manager.handler.post(new RemoteCardTask(manager, message));
            } else if(message.type == 8) {
                manager.onAck(message);
            }

            reader.manager.listenTo(reader.seat);
        } else {
            if(manager.connected) {
                // Retries after 10 ms and does not read further from this client in the meantime;
                // after a disconnect the message is dropped.
                reader.holder.readerHandler.postDelayed(this, 10);
            }
        }
    }
}
