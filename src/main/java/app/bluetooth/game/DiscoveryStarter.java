/*
 * Re-checks search conditions and restarts Bluetooth discovery when it has gone idle. With
 * checkLocation set on Android 10 or later, a search with location turned off restarts the screen
 * instead. With forceStop set, an idle search restarts the screen and shows the Bluetooth-off
 * prompt.
 */
package app.bluetooth.game;

import android.os.Build;

public class DiscoveryStarter implements Runnable {
    public final BluetoothHost host;
    public final boolean checkLocation;
    public final boolean forceStop;

    public DiscoveryStarter(BluetoothHost host, boolean checkLocation, boolean forceStop) {
        this.host = host;
        this.checkLocation = checkLocation;
        this.forceStop = forceStop;
    }

    @Override
    public void run() {
        if (this.checkLocation) {
            if (host.presenter.renderer.isSearching) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!host.locationManager.isLocationEnabled()) {
                        host.presenter.restart();
                        return;
                    }
                }
            }
        }

        // discovering is cleared by toggleDiscovery(true) and set when the adapter reports a
        // start, so false means no round has started since the search began.
        if (!host.discovering) {
            if (host.presenter.renderer.isSearching) {
                if (this.forceStop) {
                    host.presenter.restart();
                    host.presenter.mainHandler.post(new ShowBluetoothOffTask(host.presenter));
                } else {
                    host.bluetoothAdapter.startDiscovery();
                }
            }
        }
    }
}
