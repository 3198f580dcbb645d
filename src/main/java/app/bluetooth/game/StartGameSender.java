/*
 * Host-side writer task that sends the start marker string compared by StartGameReader, then
 * flushes so it leaves at once; a failed write is dropped without any other action.
 */
package app.bluetooth.game;

import java.io.ObjectOutputStream;

public class StartGameSender implements Runnable {
    public final ConnectionHolder connection;

    public StartGameSender(BluetoothHost host, ConnectionHolder connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            ObjectOutputStream outputStream = this.connection.outputStream;
            outputStream.writeObject("Start_The_Game_OMG_Bluetooth");
            outputStream.flush();
        } catch (Exception e) {
        }
    }
}
