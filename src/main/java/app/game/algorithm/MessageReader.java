/*
 * Does one blocking read of a GameMessage from a client and hands it to a MessageDispatchTask on
 * the same reader handler. A failed read while connected queues a fresh read, up to ten times,
 * counted in the retry slot shared with sendTo. After that the client is marked inactive and a
 * single disconnect check is scheduled.
 */
package app.game.algorithm;

import app.bluetooth.game.ConnectionHolder;

public class MessageReader implements Runnable {
    public final GameManager manager;
    public final ConnectionHolder holder;
    public final int seat;
    public MessageReader(GameManager manager, ConnectionHolder holder, int seat) {
        this.manager = manager;
        this.holder = holder;
        this.seat = seat;
    }
    @Override
    public void run() {
        try {
            GameMessage message = (GameMessage) holder.inputStream.readObject();

            // A null message or a read after disconnect posts nothing, and this client's read loop
            // ends there.
            if (manager.connected && message != null) {
                manager.retries[seat] = 0;
                holder.readerHandler.post(new MessageDispatchTask(this, message));
            }
        } catch (Exception e) {
            boolean shouldTryAgain = manager.connected;
            if(shouldTryAgain) {
                if(manager.retries[seat]++ < 10) {
                    manager.listenTo(seat);
                    return;
                }
            }
            if(holder.active) {
                holder.active = false;
                if (shouldTryAgain && !manager.disconnected[seat]) {
                    manager.disconnected[seat] = true;
                    manager.view.scheduleDisconnectCheck(seat);
                }
            }
        }
    }
}
