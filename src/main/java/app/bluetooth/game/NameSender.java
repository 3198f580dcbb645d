/*
 * Joiner-side writer task that sends this player's name as the first object on the link, which the
 * host's NameReader expects. A failed write closes the socket and group link and turns off
 * retrying.
 */
package app.bluetooth.game;

import java.io.ObjectOutputStream;

public class NameSender implements Runnable {
    public final BluetoothHost.ClientThread clientThread;
    public final ConnectionHolder connection;

    public NameSender(BluetoothHost.ClientThread clientThread, ConnectionHolder connection) {
        this.clientThread = clientThread;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            final ObjectOutputStream outputStream = this.connection.outputStream;
            outputStream.writeObject(this.clientThread.host.playerName);
            outputStream.flush();
        } catch (Exception e) {
            this.clientThread.closeSocket(false);
        }

    }
}
