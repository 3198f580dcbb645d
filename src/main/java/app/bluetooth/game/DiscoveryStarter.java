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
            BluetoothHost host = this.host;
            if (host.presenter.renderer.isSearching) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!host.locationManager.isLocationEnabled()) {
                        host.presenter.restart();
                        return;
                    }
                }
            }
        }

        BluetoothHost host = this.host;
        if (!host.discovering) {
            if (host.presenter.renderer.isSearching) {
                if (this.forceStop) {
                    host.presenter.restart();
                    GameScreen screen = host.presenter;
                    screen.mainHandler.post(new ShowBluetoothOffTask(screen));
                } else {
                    host.bluetoothAdapter.startDiscovery();
                }
            }
        }
    }
}
