/*
 * Opens the second link of a Bluetooth-type session from the dialing side, on its own thread.
 * run() waits one second and then calls openSocket up to three times. It stores the connected
 * Connection, or null, in owner.rcvSocket and then sets owner.connectFinished. shutdown() sets
 * stopped and interrupts any sleep, so a socket opened after a stop is closed instead of handed
 * over.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * to initiate a connection
 */
class ConnClientThread extends Thread {

	private boolean stopped = false;
	private String address = null;
	final RMConnection owner;
	
	public ConnClientThread(RMConnection owner, String remoteAddress) {
		
		this.owner = owner;
		this.address = remoteAddress;
	}
	
	//start a connection
	private Connection openSocket(String address){
		
		Connection socket = null;
		try{
			// Network type 0 dials a TCP socket to the data port with a 3000 ms timeout, and type
			// 1 opens an RFCOMM socket through the Bluetooth adapter. Any other type leaves socket
			// null, which run() counts as a failed try.
			int type = ScreenShareManager.getInstance().getNetworkType();
			// create Socket according to network type
			if(type == 0){
				
				Socket sk = new Socket();
			    sk.connect(new InetSocketAddress(InetAddress.getByName(address), ServiceConfig.getDataPort()), 3000);
			    socket = new Connection(sk);
			}
			else if(type == 1){
				
				BluetoothDevice device = ServiceApplication.instance.getBluetoothAdapter().getRemoteDevice(address);
				BluetoothSocket sk = device.createRfcommSocketToServiceRecord(ServiceConfig.getServiceUuidSecond());
				socket = new Connection(sk);

				// connect
				socket.connect();
			}
		}
		catch(Exception e){
			
			e.printStackTrace();
			
			// A Connection built before the failure is closed, and null is returned, so callers
			// see only one failure value.
			if(socket != null){
				
				socket.closeQuietly();
				socket = null;
			}
		}
		
		return socket;
	}
	
	public void shutdown() {
		
		if(!stopped){
			
			stopped = true;
			// The interrupt breaks run() out of Thread.sleep. The outer catch then skips setting
			// rcvSocket but still sets connectFinished.
			this.interrupt();
		}
	}
	
	@Override
	public void run() {

		try {
			
			// sleep 1 second before the first attempt
			Thread.sleep(1000);
			
			Connection connectedSocket = null;
						
			int tryCount = 0;
			// end when connect successfully or stopped (3 times max)
			while(!stopped){
				
				AppLog.info(RMConnection.TAG, "ConnClientThread, start connect, tryCount = " + tryCount);
				connectedSocket = openSocket(address);

				// A stop that comes while openSocket blocks is seen here, and the fresh socket is
				// closed because the owner will not take it.
				if(stopped){
					
					if(connectedSocket != null){
						
						connectedSocket.closeQuietly();
						connectedSocket = null;
					}
					break;
				}
				else if(connectedSocket != null && connectedSocket.isConnected()){
						
					break;
				}
				else{
					
					if(connectedSocket != null){
						
						connectedSocket.closeQuietly();
						connectedSocket = null;
					}
				}
							
				Thread.sleep(5000);
				// Trace of a peer that never answers: tries at tryCount 0, 1 and 2, a 5 s sleep
				// after each, then the break when tryCount reaches 3. That is three attempts in
				// about 16 s plus connect time.
				if(++tryCount >= 3){
					
					break;
				}
			}
			
			if(connectedSocket != null){
				
				AppLog.info(RMConnection.TAG, "ConnClientThread, connected");
			}
			else {
				
				AppLog.error(RMConnection.TAG, "ConnClientThread, connect failed");
			}
			// Null after three failures, so RMConnection.connect() then finds rcvSocket missing
			// when the peer answers 6, and fails.
			owner.rcvSocket = connectedSocket;
		} 
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		stopped = true;
		
		// let the waiting connect() go on
		owner.connectFinished = true;
	}
	
}
