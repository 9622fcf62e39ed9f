/*
 * Accepts the second link of a Bluetooth-type session from the listening side. run() opens a TCP
 * server on the data port for network type 0, or a Bluetooth server for type 1, and then accepts
 * until it gets a connected Connection or is stopped. The accepted socket goes to owner.sndSocket
 * and the listener is closed. owner.connectFinished is set on success, when no listener was made,
 * and on an exception. shutdown() closes the listener from another thread to end a blocked
 * accept(), and it shares stopped and listener with run() under stopLock.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceConfig;

import java.net.ServerSocket;

class ConnServerThread extends Thread {
	
	final RMConnection owner;

	private boolean stopped = false;
	private Object stopLock = new Object();
	private ServerConnection listener = null;

	ConnServerThread(RMConnection owner) {
		
		this.owner = owner;
	}
	
	// close Listener
	private void closeListener(){
		
		try{
			
			// stopped is set before the close, under the same lock, so when accept() returns after
			// the close run() sees stopped and discards any socket.
			synchronized(stopLock){
				
				stopped = true;
				if(listener != null){
					
					listener.close();
				}
			}
		}
		catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	public void shutdown() {
		
		closeListener();
	}
	
	@Override
	public void run() {

		try {
			
			Connection acceptSocket = null;
			int type = ScreenShareManager.getInstance().getNetworkType();

			// create connection based on network type
			if(type == 0){
				
				
				listener = new ServerConnection(new ServerSocket(ServiceConfig.getDataPort()));
			}
			else if(type == 1){
				
				listener = new ServerConnection(new BluetoothServer(ServiceConfig.getServiceUuidSecond(), ServiceConfig.getSecondUuidName()));
			}
						
			// if create successfully
			if(listener != null){
				
				// end when connect successfully or stopped
				while(!stopped){
					
					AppLog.info(RMConnection.TAG, "ConnServerThread, start accept");
					acceptSocket = listener.accept();
					
					if(stopped){
						
						if(acceptSocket != null){
							
							acceptSocket.closeQuietly();
							acceptSocket = null;
						}
						break;
					}
					else {
						
						// A socket that is not connected is closed, and the loop accepts again.
						if(acceptSocket != null && acceptSocket.isConnected()){
							
							break;
						}
						else if(acceptSocket != null){
							
							acceptSocket.closeQuietly();
							acceptSocket = null;
						}
					}
					
					if(acceptSocket != null){
						
						break;
					}
				}
				
				// When the loop ended through a stop, acceptSocket is null here, so sndSocket is
				// cleared rather than set.
				AppLog.info(RMConnection.TAG, "ConnServerThread, connected");
				owner.sndSocket = acceptSocket;
				closeListener();
			}
			else{
				
				AppLog.error(RMConnection.TAG, "ConnServerThread, Listen failed");
			}
			
			owner.connectFinished = true;
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			// A listener that fails also ends connect()'s wait, which then goes on with one socket.
			owner.connectFinished = true;
		}
		
	}
	
}
