package app.bluetooth.game;

import java.nio.FloatBuffer;

/**
 * Pairs a FloatBuffer with its DrawCommand. Both fields can be reassigned.
 */
public class BufferHolder
{
	public FloatBuffer buffer;
	public DrawCommand data;


	public BufferHolder(final FloatBuffer buffer, final DrawCommand data)
	{
		this.buffer = buffer;
		this.data = data;
	}
}
