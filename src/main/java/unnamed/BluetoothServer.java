/*
 * Listens for Bluetooth RFCOMM peers under one service record; acceptConnection blocks for one
 * peer per call, and closeServerSocket stops listening.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.galvalia.screenshare.service.ServiceApplication;

import java.io.IOException;
import java.util.UUID;

/**
 * RFCOMM listener under one service record (uuid, name); each accept waits for one peer.
 */
public class BluetoothServer {
	private BluetoothServerSocket serverSocket;

	public BluetoothServer(UUID uuid, String name) throws IOException {
		BluetoothAdapter adapter = ServiceApplication.instance.getBluetoothAdapter();
		// Without an adapter the constructor throws, so no instance is left with a null server
		// socket.
		if (adapter == null) {
			throw new IOException("no Bluetooth adapter");
		}
		serverSocket = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
	}

	public BluetoothSocket acceptConnection() throws IOException {
		// Closing the server socket from another thread ends this wait with an IOException.
		return serverSocket.accept();
	}

	public void closeServerSocket() throws IOException {
		serverSocket.close();
	}
}
