/*
 * Listens on the discovery port for incoming file-transfer connections and starts one
 * ReceiveFileThread per accepted connection, each sharing the owning SessionManager. The server
 * socket is opened once at the start of run; if opening it fails, the thread ends without
 * listening. Errors in the accept loop are logged and followed by a 500 ms pause before the next
 * accept, so a repeating failure does not spin the CPU.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;

import com.galvalia.screenshare.service.ServiceConfig;

// -------------------------------------
// Waiting for each file and create a receive file thread for handling each
// -------------------------------------
class WaitingFileThread extends Thread {
	public WaitingFileThread(SessionManager owner) {
		super();
		this.owner = owner;
		setName("RMFileTransfer-WaitingFileThread");
	}
	
	ServerConnection serverConnection;
	final SessionManager owner;
	
	@Override
	public void run() {
		try {
			ServerSocket tcpServer = new ServerSocket(ServiceConfig.getDiscoveryPort());
			serverConnection = new ServerConnection(tcpServer);
		} catch (IOException e) {
			// A null serverConnection records that this thread has no listener.
			serverConnection = null;
			e.printStackTrace(System.err);
			return;
		}
		
		// Setting serverConnection to null ends this loop at its next check; caught exceptions
		// only pause it.
		while (serverConnection != null) {
			Connection connection = null;
			try {
				Log.i("Receive_File_Thread", "waiting connecting");
				connection = serverConnection.accept();
				Log.i("Receive_File_Thread", "connected");
				ReceiveFileThread receiveThread = new ReceiveFileThread(owner, connection);
				if (receiveThread != null)
					receiveThread.start();
			} catch (IOException e) {
				Log.e("Receive_File_Thread", "*** Error 1: " + e.getMessage());
				e.printStackTrace(System.err);
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}  catch (Exception e) {
				Log.e("Receive_File_Thread", "** ERROR 2:" + e.getMessage());
				// Only a connection that was already accepted gets closed here; a failure inside
				// accept leaves it null.
				if (connection != null) {
					try {
						connection.closeQuietly();
					} catch (Exception ex) {
						Log.e("Receive_File_Thread", "---");
					}
				}
				try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
