/*
 * Runs on the GL thread to add one discovered host to the renderer's list, only while searching,
 * with a cap of five entries and no duplicate names.
 */
package app.bluetooth.game;

import android.bluetooth.BluetoothDevice;

public class DeviceAddEvent implements Runnable {
    public final GameScreen presenter;
    public final BluetoothDevice device;
    public final String name;

    public DeviceAddEvent(GameScreen presenter, BluetoothDevice device, String name) {
        this.presenter = presenter;
        this.device = device;
        this.name = name;
    }

    @Override
    public void run() {
        GameScreen.GameRenderer renderer = this.presenter.renderer;
        if (renderer.isSearching && renderer.devices.size() < 5) {
            for (int i = 0; i < renderer.devices.size(); ++i) {
                // Duplicates are matched by comparing each stored deviceName with
                // device.getName(), not with the name passed to the constructor.
                if (renderer.devices.get(i).deviceName.equals(this.device.getName())) {
                    return;
                }
            }

            renderer.addDevice(this.device, this.name);
        }

    }
}
