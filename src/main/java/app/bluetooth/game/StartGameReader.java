/*
 * Joiner-side reader task that waits for one object. Only the exact start marker calls
 * startGame(false); any other string ends the task without reading further. A read failure closes
 * the socket and group link with retry off.
 */
package app.bluetooth.game;

public class StartGameReader implements Runnable {
    public final BluetoothHost.ClientThread clientThread;
    public final ConnectionHolder connection;

    public StartGameReader(BluetoothHost.ClientThread clientThread, ConnectionHolder connection) {
        this.clientThread = clientThread;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            String message = (String) this.connection.inputStream.readObject();
            if (message.equals("Start_The_Game_OMG_Bluetooth")) {
                this.clientThread.host.startGame(false);
            }
        } catch (Exception e) {
            this.clientThread.closeSocket(false);
        }
    }
}
