/*
 * Wraps either a Bluetooth socket or a TCP socket so callers can get streams, set a timeout, read
 * the peer address and close without knowing which transport is in use. Each method checks the
 * Bluetooth socket first and falls back to the TCP socket. After closeQuietly nulls the held
 * field, the stream getters return null, isConnected returns false and getRemoteAddress returns an
 * empty string. connect only acts on a Bluetooth socket and has to run before its streams are
 * used.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class Connection {

	// Only one of these will be active at a time
	private BluetoothSocket bluetoothSocket;
	private Socket tcpSocket;
	
	Connection(BluetoothSocket bluetoothSocket) {
		this.bluetoothSocket = bluetoothSocket;
	}
	
	Connection(Socket tcpSocket) {
		this.tcpSocket = tcpSocket;
    }
		
	/**
	 * Returns null rather than throwing when no socket is held, when the TCP socket is closed or
	 * when the underlying call fails, so callers must null-check the result.
	 */
	public InputStream getInputStream() {
		InputStream inputStream = null;
		if (bluetoothSocket != null) {
			try {
				inputStream = bluetoothSocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		} else if (tcpSocket != null) {
			try {
				if (!tcpSocket.isClosed()) {
					inputStream = tcpSocket.getInputStream();
				}
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}
		return inputStream;
	}
	
	/**
	 * Only a TCP socket gets a read timeout; for a Bluetooth connection the call does nothing.
	 */
	public void setTimeout(int newTimeoutMS) throws SocketException {
		if ((bluetoothSocket == null) && (tcpSocket != null)) {
			tcpSocket.setSoTimeout(newTimeoutMS);
		}
	}

	public OutputStream getOutputStream() {
		OutputStream outputStream = null;
		if (bluetoothSocket != null) {
			try {
				outputStream = bluetoothSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		} else if (tcpSocket != null) {
			try {
				if (!tcpSocket.isClosed()) {
					outputStream = tcpSocket.getOutputStream();
				}
			} catch (IOException e) {
				e.printStackTrace(System.err);
			}
		}	
		return outputStream;
	}
	
	/**
	 * Any failure, including one from close, is printed and swallowed; an interrupted sleep still
	 * goes on to close. Nulling the field afterwards makes every other method treat the connection
	 * as gone.
	 */
	public void closeQuietly() {
		try {
			// Brief pause before closing the socket
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (bluetoothSocket != null) {
				bluetoothSocket.close();
				bluetoothSocket = null;
			} else if ((tcpSocket != null)) {
				if (!tcpSocket.isClosed()) { 
					tcpSocket.close();
				}
				tcpSocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Gives the Bluetooth device's hardware address or the TCP peer's IP as text, and an empty
	 * string once closed.
	 */
	public String getRemoteAddress() {
		if (bluetoothSocket != null) {
			return bluetoothSocket.getRemoteDevice().getAddress();	
		} else if (tcpSocket != null) {
			return tcpSocket.getInetAddress().getHostAddress();
		}
		return "";
	}

	/**
	 * A held Bluetooth socket counts as connected without any state check; a TCP socket defers to
	 * Socket.isConnected.
	 */
	public boolean isConnected() {
		if (bluetoothSocket != null) {
			return true;
		} else if (tcpSocket != null) {
			return tcpSocket.isConnected();
		}
		return false;
	}

	public void connect() throws IOException {
		// Only Bluetooth sockets need an explicit connect
		if (bluetoothSocket != null) {
			bluetoothSocket.connect();
		}
	}
}
