/*
 * Wraps a TCP ServerSocket or a BluetoothServer so accept yields a Connection over either
 * transport. TCP is checked first. With neither set, accept returns null and close does nothing.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

public class ServerConnection {

	public ServerConnection(BluetoothServer bluetoothServer) {
		this.bluetoothServer = bluetoothServer;
	}
	
	public ServerConnection(ServerSocket tcpServer) {
		this.tcpServer = tcpServer;
	}
	
	BluetoothServer bluetoothServer;
	ServerSocket tcpServer;
	
	public Connection accept() throws IOException {
		if (tcpServer != null) {
			return new Connection(tcpServer.accept());
		} else if (bluetoothServer != null) {
			return new Connection(bluetoothServer.acceptConnection());
		}
		return null;
	}
	
	public void close() throws IOException {
		if (tcpServer != null) {
			tcpServer.close();
		} else if (bluetoothServer != null) {
			bluetoothServer.closeServerSocket();
		}
	}
}
