/*
 * Checks whether the adapter is still connectable and discoverable; if not, it ends the hosting
 * state and restores the create button's tint value to 1.0.
 */
package app.bluetooth.game;

import android.bluetooth.BluetoothAdapter;

public class ScanModeChecker implements Runnable {
    public final BluetoothHost host;

    public ScanModeChecker(BluetoothHost host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (this.host.bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            GameScreen.GameRenderer renderer = this.host.presenter.renderer;
            // no longer discoverable: leave the hosting state
            if (renderer.isHosting) {
                renderer.isHosting = false;
                renderer.createButton.tint[3] = 1.0F;
            }
        }
    }
}
