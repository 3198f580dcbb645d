/*
 * Pairs a float buffer with the draw command that goes with it, both held in public mutable
 * fields.
 */
package app.bluetooth.game;

import java.nio.FloatBuffer;

public class BufferHolder
{
	public FloatBuffer buffer;
	public DrawCommand command;


	public BufferHolder(final FloatBuffer buffer, final DrawCommand command)
	{
		this.buffer = buffer;
		this.command = command;
	}
}
