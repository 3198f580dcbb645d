package app.bluetooth.game;

import android.bluetooth.BluetoothDevice;

import app.graphics.gl.VertexData;

/**
 * Places a newly joined device into the lowest free player slot, 0 to 2.
 */
public class AddPlayerTask implements Runnable
{
	public final GameScreen owner;
	public final BluetoothDevice device;
	public final String deviceName;
	
	
	public AddPlayerTask(GameScreen owner, BluetoothDevice device, String deviceName)
	{
		this.owner = owner;
		this.device = device;
		this.deviceName = deviceName;
	}
	
	
	@Override
	public void run()
	{
		GameScreen.GameRenderer renderer = owner.renderer;
		
        //Set flags
        renderer.isHosting = true;
        // Joining ends searching and connecting, but this player is still hosting.
        renderer.isSearching = false;
        renderer.isConnecting = false;

        //Find empty slot
        int slot = -1;
        // Takes the lowest unused slot index. For example, with slots 0 and 2 taken, the slot is
        // 1.
        for (int i = 0; i < 3; ++i)
        {
            boolean slotUsed = false;
            for (GameScreen.GameRenderer.Sprite player : renderer.joinedPlayers)
                if (player.slot == i)
                {
                    slotUsed = true;
                    break;
                }

            if (!slotUsed)
            {
                slot = i;
                break;
            }
        }
        float[] position = renderer.playerPositions[slot];

        //Render name
        VertexData texture = renderer.renderText(deviceName, renderer.fontSize, renderer.maxTextWidth, renderer.maxTextHeight);
        GameScreen.GameRenderer.Sprite player = renderer.new Sprite(texture, position, new float[] {1.0f, 1.0f});
        player.tint = new float[] {1.0f, 1.0f, 1.0f, 1.0f};

        //Save reference
        player.slot = slot;
        player.device = device;
        player.deviceName = deviceName;
        // Once joinedPlayers holds owner.maxPlayers - 1 players, hosting turns off. With a maxPlayers
        // of 4, that happens after the third player joins.
        renderer.joinedPlayers.add(player);

        //Show button
        renderer.startButton.visible = true;
		
        //Disable hosting if session is full
        if (renderer.joinedPlayers.size() == owner.maxPlayers - 1)
        	renderer.isHosting = false;

        // Tells the owner this join has been handled.
        owner.ready = true;
	}
}
