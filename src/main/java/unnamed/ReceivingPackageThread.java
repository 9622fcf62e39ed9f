/*
 * Reads packets from the session channel on its own thread and hands each one to a PackageQueue.
 * The queue's processor thread is started in the constructor, so dispatch runs apart from the
 * socket reads. Each packet received updates the manager's activity time. A lost connection or a
 * read failure reports result 6 through ScreenShareService and ends the loop.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

/**
 * to handle received data
 */
class ReceivingPackageThread extends Thread{

	final RMConnection owner;
	private volatile boolean running = false;
	private PackageQueue packageQueue = new PackageQueue(this);
	
	public ReceivingPackageThread(RMConnection owner) {
		
		this.owner = owner;
		this.setName("RMConnection-ReceivingPackageThread");
		running = true;
		packageQueue.start();
	}

	public void shutdown() {
		
		running = false;
		// stop() joins the processor thread, so shutdown() blocks until the packet being
		// dispatched is finished.
		packageQueue.stop();
		if(!this.isInterrupted()){
			
			this.interrupt();
		}
	}
	
	@Override
	public void run() {

		while(running){
			
			try {
				
				PacketHeader nextPackage = null;
				
				if(owner.isConnected()){
					
					AppLog.info(RMConnection.TAG, "ReceivingPackageThread, receivePackage start");
					
					nextPackage = owner.channel.readPackage();

					AppLog.info(RMConnection.TAG, "ReceivingPackageThread, receivePackage end");
					
					// A null package is logged and skipped, and reading goes on.
					if(nextPackage != null){
						
						owner.owner.updateActivityTime(System.currentTimeMillis());
						packageQueue.enqueue(nextPackage);
					}
					else{
						
						AppLog.info(RMConnection.TAG, "ReceivingPackageThread, received Package is invalid");
					}
				}
				else{
					
					AppLog.info(RMConnection.TAG, "ReceivingPackageThread, ConnectedSocket is invalid, stop receiving");
					ScreenShareService.sendResultMessage(6, null); 
					break;
				}

				
			} 
			catch (Exception e) {
				e.printStackTrace(System.err);
				ScreenShareService.sendResultMessage(6, null);
				break;
			}

		}
	}
	
}
