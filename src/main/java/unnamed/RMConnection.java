/*
 * Sets up and tears down one data session with a peer, starting from the connection passed to
 * connect(). For network type 0 that one socket both receives and sends. For type 1 a second link
 * is made, by ConnServerThread in wifi mode or by ConnClientThread otherwise, and the two sides
 * agree over the first socket which link sends. A one-byte handshake follows, a
 * PackageStreamSimple channel wraps the pair, and the sending and receiving threads start.
 * destroy() stops every thread before it closes the channel and the sockets.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RMConnection {

	static final String TAG = "RMConnection";
	final ConnectionManager owner;	
	
	Connection rcvSocket = null; // the socket to receive data
	Connection sndSocket = null; // the socket to send data
	TimedStreamSession channel = null; //the session to send/receive data
	private Object connectLock = new Object();
	private Object destroyLock = new Object();

	
	private SendingPackageThread sendThread = null;// the thread to sending data
	private ReceivingPackageThread receiveThread = null;// the thread to receiving data

	/**
	 * Set by ConnServerThread or ConnClientThread when their attempt ends. connect() clears it
	 * before starting one and polls it in wifi mode.
	 */
	boolean connectFinished = false;
	// second connection threads for bluetooth
	private Object serverLock = new Object();
	private ConnServerThread serverThread = null;
	private Object clientLock = new Object();
	private ConnClientThread clientThread = null;

	public RMConnection(ConnectionManager owner) {
		
		this.owner = owner;
	}
	
	private void startClientThread(String remoteAddress) {
		synchronized(clientLock){

			AppLog.info(TAG, "startConnServerThread");
			// At most one client thread exists at a time; a call while one is set does nothing.
			// startServerThread follows the same rule.
			if (clientThread == null) {
				
				AppLog.info(TAG, "startConnServerThread, do");
				clientThread = new ConnClientThread(this, remoteAddress);
				clientThread.start();
			}
		}
	}
	private void startServerThread(){
		synchronized(serverLock){
			
			AppLog.info(TAG, "startConnServerThread");
			if (serverThread == null) {
				
				AppLog.info(TAG, "startConnServerThread, do");
				serverThread = new ConnServerThread(this);
				serverThread.start();
			}
		}
	}

	
	private void stopServerThread(){
		synchronized(serverLock){

			AppLog.info(TAG, "stopConnServerThread");
			if (serverThread != null) {
				
				AppLog.info(TAG, "stopConnServerThread, do");
				// shutdown() does not wait for the thread to end. The field is cleared at once, so
				// a later start makes a new thread.
				serverThread.shutdown();
				serverThread = null;
			}
		}
	}
	private void stopClientThread(){
		synchronized(clientLock){

			AppLog.info(TAG, "stopConnClientThread");
			if (clientThread != null) {
				
				AppLog.info(TAG, "stopConnClientThread, do");
				clientThread.shutdown();
				clientThread = null;
			}
		}
	}
	
	/**
	 * conectivity
	 * @return connected state
	 */
	public boolean isConnected() {
		return (rcvSocket != null && rcvSocket.isConnected() && sndSocket != null && sndSocket.isConnected()
				 && channel != null);
				
	}
	
	/**
	 * connect with address
	 * @param connection the first connected socket
	 * @param remoteAddress
	 * @return success or not
	 * @throws IOException
	 */
	public boolean connect(Connection connection, String remoteAddress) throws IOException {

		try{
			// Previous threads and sockets are released first, so the fields below only ever hold
			// this session's objects.
			reset();
			
			// if no incoming address
			if(TextUtils.isEmpty(remoteAddress)){
				
				AppLog.error(TAG, "initConnectedSocket, failed, invalid remoteAddress");
				return false;
			}
	
			synchronized(connectLock) {
				
				int type = ScreenShareManager.getInstance().getNetworkType();
				
				// if it is bluetooth, create another socket connected this
				if(type == 1){
					
					// wait for the second socket connected
					connectFinished = false;
					// In wifi mode this side accepts the second link; otherwise it dials
					// remoteAddress.
					if(ServiceConfig.isWifiMode()){
						
						startServerThread();
					}
					else{
						
						startClientThread(remoteAddress);
					}
					
					AppLog.info(TAG, "initConnectedSocket, waiting for the second connection");
					if(ServiceConfig.isWifiMode()){
						//允许对方连接
						OutputStream outputStream = connection.getOutputStream();		
						// Byte 5 is written every 100 ms until the server thread reports done or
						// the counter passes 300. That is 302 writes, about 30 seconds.
						int i = 0;
						while(true){
							outputStream.write(5);
							Thread.sleep(100);
							if(i++ > 300){
								
								AppLog.error(TAG, "initConnectedSocket, the second connection setup time out");
								break;
							}
							if(connectFinished){
								
								break;
							}
						}
						// 6 tells the peer that the second link exists. 7 tells it that none came,
						// so the first socket carries both directions.
						if (sndSocket != null){
							
							outputStream.write(6);
						}	
						else{
							
							outputStream.write(7);
							sndSocket = connection;
						}
						// On this side the first socket always receives, and the accepted socket,
						// when there is one, sends.
						rcvSocket = connection;
					}
					else {
						
						InputStream inputStream = connection.getInputStream();		
						int command;
						// 5 means the other side is still waiting for the second connection
						do{
							// read() returns -1 at end of stream; that is not 5, so the loop ends
							// and the checks below fail the connect.
							command = inputStream.read();
						}while (command == 5 && !owner.stopped);
						if (owner.stopped){
							
							AppLog.error(TAG, "initConnectedSocket, failed, does not in connecting state");
							return false;
						}
						// With 7 the first socket receives here too, and the line below also makes
						// it the sender.
						if (command == 7) {
							
							rcvSocket = connection;
						}
						else if (command != 6){
							
							AppLog.error(TAG, "initConnectedSocket, failed");
							return false;
						}
						// With 6 the first socket sends and the dialed socket in rcvSocket
						// receives, so each side's send link is the other side's receive link.
						sndSocket = connection;
					}

					if(sndSocket == null || rcvSocket == null){
						
						AppLog.error(TAG, "initConnectedSocket, failed, invalid mSndSocket or mRcvSocket");
						return false;
					}
					
					// if wifi mode, verify the second incoming remoteAddress
					if(ServiceConfig.isWifiMode() && sndSocket != null){
					
						// Only the wifi side checks that the accepted link comes from the same
						// peer address as the first link.
						String secondaryRemoteAddress = sndSocket.getRemoteAddress();
	
						if(TextUtils.isEmpty(secondaryRemoteAddress) || !secondaryRemoteAddress.equals(remoteAddress)){
							
							AppLog.error(TAG, "initConnectedSocket, failed, invalid second Connection address");
							return false;
						}
					}
				}
				else if(type == 0){
					
					rcvSocket = connection;
					sndSocket = connection;
				}
				
				// handshake over the connected sockets
				InputStream inputStream = rcvSocket.getInputStream();
				OutputStream outputStream = sndSocket.getOutputStream();
				// The wifi side waits for 1 and answers 2, while the other side writes 1 and
				// expects 2. Any other byte, including -1 at end of stream, returns false.
				if(ServiceConfig.isWifiMode()){
					
					if(inputStream.read() != 1){
						
						return false;
					}
					outputStream.write(2);
				}
				else{
					
					outputStream.write(1);
					if(inputStream.read() != 2){
						
						return false;
					}
				}
		
				channel = new PackageStreamSimple(rcvSocket, sndSocket);
				
				if(!isConnected()){
					
					AppLog.error(TAG, "initConnectedSocket, failed, invalid Connected Socket");
					return false;
				}
				
				if(sendThread == null){
					
					sendThread = new SendingPackageThread(this); 
					sendThread.start();
				}
				
				if(receiveThread == null){
					
					receiveThread = new ReceivingPackageThread(this);
					receiveThread.start();
				}
				AppLog.info(TAG, "initConnectedSocket, connected");
			}
		}
		catch (Exception e) {
			
			e.printStackTrace(System.err);
			// Any failure, an interrupted wait included, is rethrown as IOException. Sockets
			// stored so far stay set until the next reset().
			throw new IOException("IOException, RMConnectedSocket init failed");
		}

		return true;
		
	}

	/**
	 * disconnect
	 */
	public void reset() {

		try{
			
			destroy();
		}
		catch(Exception e){
			
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * destroy all including  thread 
	 */
	private void destroy() {

		synchronized(destroyLock) {
			
			stopServerThread();
			stopClientThread();
			
			if(sendThread != null){
				
				sendThread.shutdown();
				sendThread = null;
			}
			
			if(receiveThread != null){
				
				receiveThread.shutdown();
				receiveThread = null;
			}
			
			if(channel != null){
				
				channel.closeChannels();
				channel = null;
			}
	

			// Computed before rcvSocket is nulled, so a socket that serves both roles is closed
			// only once.
			boolean isSameSocket = (rcvSocket == sndSocket);
			AppLog.info(TAG, "destroyConnectedSocket, isSameSocket = " + isSameSocket);
			
			if(rcvSocket != null){
	
				rcvSocket.closeQuietly();
				rcvSocket = null;
			}
			
			if (!isSameSocket && sndSocket != null){
				
				sndSocket.closeQuietly();
				sndSocket = null;
			}		
			
		}

		System.gc();
		System.gc();
		System.gc();
	}
	
	public void wakeSendingThread() {

		// Read into a local so that a destroy() that nulls the field between the check and the
		// call cannot make the call fail.
		SendingPackageThread thread = sendThread;
		if(thread != null){
			
			thread.wakeUp();
		}
	}
	
	
}
