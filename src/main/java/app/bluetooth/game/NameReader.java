/*
 * Host-side reader task: reads the client's first object as its name, stores it on the connection
 * and queues AddPlayerTask on the GL thread. Any failure, such as a closed stream or a non-String
 * object, removes the client through removeClient.
 */
package app.bluetooth.game;

import android.bluetooth.BluetoothDevice;

public class NameReader implements Runnable {
    public final BluetoothHost.ServerThread serverThread;
    public final ConnectionHolder connection;

    public NameReader(BluetoothHost.ServerThread serverThread, ConnectionHolder connection) {
        this.serverThread = serverThread;
        this.connection = connection;
    }

    @Override
    public void run() {
        try {
            String name = (String) this.connection.inputStream.readObject();
            this.connection.remoteName = name;
            GameScreen screen = this.serverThread.host.presenter;
            BluetoothDevice remoteDevice = this.connection.socket.getRemoteDevice();
            // The screen is marked not ready until the queued task has added the player.
            screen.ready = false;
            screen.surface.queueEvent(new AddPlayerTask(screen, remoteDevice, name));
        } catch (Exception e) {
            this.serverThread.removeClient(this.connection.socket);
        }

    }
}
