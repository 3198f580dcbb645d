/*
 * Holds the pieces of one Bluetooth connection: socket, remote name, reader and writer handlers,
 * and the object input and output streams. The constructor only stores the six given values.
 */
package app.bluetooth.game;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConnectionHolder
{
	/**
	 * Starts true for every new holder, and nothing in this class changes it.
	 */
	public boolean active = true;
	
	public BluetoothSocket socket;
	public String remoteName;
	
	public Handler readerHandler;
    public Handler writerHandler;
	
	public ObjectInputStream inputStream;
	public ObjectOutputStream outputStream;
	
	
	public ConnectionHolder(BluetoothSocket setSocket, String setRemoteName, Handler setReaderHandler, Handler setWriterHandler, ObjectInputStream setInputStream, ObjectOutputStream setOutputStream)
	{
		socket = setSocket;
		remoteName = setRemoteName;
		
		readerHandler = setReaderHandler;
        writerHandler = setWriterHandler;
		
		inputStream = setInputStream;
		outputStream = setOutputStream;
	}
}
