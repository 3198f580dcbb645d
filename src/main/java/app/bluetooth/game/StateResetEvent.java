/*
 * GL-thread task run after a client connect attempt. It leaves hosting and connecting states and
 * clears the device list. On success, the selected device becomes connectedHost and searching
 * stops; on failure, the selected device's texture is freed. The selection is then cleared and the
 * screen marked ready.
 */
package app.bluetooth.game;

public class StateResetEvent implements Runnable {
    public final GameScreen presenter;
    public final boolean connected;

    public StateResetEvent(GameScreen presenter, boolean connected) {
        this.presenter = presenter;
        this.connected = connected;
    }

    @Override
    public void run() {
        GameScreen.GameRenderer renderer = this.presenter.renderer;
        renderer.isHosting = false;
        renderer.isSearching = true;
        renderer.isConnecting = false;
        renderer.devices.clear();
        if (connected) {
            renderer.connectedHost = renderer.selectedDevice;
            renderer.isSearching = false;
        } else if (renderer.selectedDevice != null) {
            renderer.freeTexture(renderer.selectedDevice.texture);
        }

        renderer.selectedDevice = null;
        this.presenter.ready = true;
    }
}
