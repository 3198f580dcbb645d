package app.bluetooth.game;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the renderer's device sprites with the latest scan list. Devices are matched by name only,
 * so two devices with the same name share one sprite.
 */
public class DeviceListRefreshTask implements Runnable
{
	public final GameScreen owner;
	public final List<BluetoothDevice> devices;
	
	
	public DeviceListRefreshTask(GameScreen owner, List<BluetoothDevice> devices)
	{
		this.owner = owner;
		this.devices = devices;
	}
	
	
	@Override
	public void run()
	{
		// Does nothing unless the renderer is searching. The add loop re-checks this flag on every
		// step.
		if (!owner.renderer.isSearching) return;
		
		//Remove old nearby host devices
		List<GameScreen.GameRenderer.Sprite> removedDevices = new ArrayList<>();
		// Stale sprites are collected first and removed afterwards, so removal never shifts
		// indices inside this loop.
		for (int j = 0; j < owner.renderer.devices.size(); ++j)
		{
			//Check if it is part of the new list
			boolean toBeRemoved = true;
			for (BluetoothDevice device : devices)
				if (owner.renderer.devices.get(j).deviceName.equals(device.getName()))
				{
					toBeRemoved = false;
					break;
				}
			
			//Schedule removal
			if (toBeRemoved) removedDevices.add(owner.renderer.devices.get(j));
		}
		
		//Free up resources
		for (GameScreen.GameRenderer.Sprite device : removedDevices)
		{
			// The texture is released before the sprite is dropped, since nothing else still
			// refers to it.
			owner.renderer.freeTexture(device.texture);
			owner.renderer.devices.remove(device);
		}
		
		//Add new nearby hosts
		for (int j = 0; owner.renderer.isSearching && j < devices.size(); ++j)
		{
			//Out of slots
			if (owner.renderer.devices.size() >= 5)
				break;
			else
			{
				//Check if it is already part of the list
				boolean toBeAdded = true;
				// At most 5 sprites exist at once; later devices in the list are skipped.
				for (int i = 0; i < owner.renderer.devices.size(); ++i)
					if (owner.renderer.devices.get(i).deviceName.equals(devices.get(j).getName()))
					{
						toBeAdded = false;
						break;
					}
				
				//Use device
				if (toBeAdded)
				{
					String name = devices.get(j).getName();
					// Only names that CodeCodec accepts get a sprite.
					if (CodeCodec.isValid(name)) owner.renderer.addDevice(devices.get(j), name);
				}
			}
		}
	}
}
