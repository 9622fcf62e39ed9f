/*
 * Drains the connection manager's outgoingPackets list onto the session channel, one packet per
 * pass, on its own thread. When the list is empty it waits on wakeMonitor until wakeUp() or an
 * interrupt from shutdown(). Packets are removed under outgoingLock, and a failed write reports
 * result 5 and ends the thread.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

/**
 * to send out data
 */
class SendingPackageThread extends Thread{

	final RMConnection owner;
	private boolean running = true;
	private Object wakeMonitor = new Object();
	
	public SendingPackageThread(RMConnection owner) {
		
		this.owner = owner;
		this.setName("RMConnection-SendingPackageThread");
	}
	
	private boolean sendPackage(PacketHeader packet){
		
		boolean sendOk = false;
		try {
			
			// isConnected() is checked first, so a session already torn down reports failure
			// instead of writing.
			if(owner.isConnected() && owner.channel.writePackage(packet)){
				sendOk = true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return sendOk;
	}

	public void shutdown() {
		
		// running stops the loop at its next check, and the interrupt ends a wait() in progress.
		running = false;
		if(!this.isInterrupted()){
			
			this.interrupt();
		}
	}
	
	public void wakeUp() {
		
		AppLog.info(RMConnection.TAG, "SendingPackageThread, wakeUp start");
		synchronized(wakeMonitor){
			
			wakeMonitor.notifyAll();
		}
		AppLog.info(RMConnection.TAG, "SendingPackageThread, wakeUp end");
	}
	
	@Override
	public void run() {

		AppLog.info(RMConnection.TAG, "SendingPackageThread, run, started");
		
		while (running) {

			AppLog.info(RMConnection.TAG, "SendingPackageThread, run, mPackageOutputList.size() = " + owner.owner.outgoingPackets.size());
			
			if (owner.owner.outgoingPackets.size() == 0) {
				
				try {
					
					AppLog.info(RMConnection.TAG, "SendingPackageThread, run, nothing need send wait");
					synchronized(wakeMonitor){
						
						// Checked again under the monitor: a packet queued after the check above
						// has its wakeUp() wait for this wait().
						if (owner.owner.outgoingPackets.size() == 0) {
							wakeMonitor.wait();
						}
					}
					
					AppLog.info(RMConnection.TAG, "SendingPackageThread, run, try to send another");
				}
				catch (InterruptedException e) {
					
					// An interrupt during the wait, such as the one from shutdown(), ends the
					// thread.
					e.printStackTrace(System.err);
					break;
				}
			}
			else {


				PacketHeader nextPackage = null;
				synchronized (owner.owner.outgoingLock) {

					if(owner.owner.outgoingPackets.size() > 0){

						nextPackage = (PacketHeader) owner.owner.outgoingPackets.remove(0);
						// pendingBytes is lowered by the size of a compressed packet only when it
						// is at least that size: with pendingBytes 100 and a limit of 150 it stays
						// 100.
						if (nextPackage.compressed && owner.owner.pendingBytes >= nextPackage.buffer.limit){
							owner.owner.pendingBytes -= nextPackage.buffer.limit;	
						}
					}
				}
				
				// A packet with an empty buffer is removed but not sent.
				if(nextPackage != null && nextPackage.buffer.limit > 0){

					AppLog.info(RMConnection.TAG, "SendingPackageThread, sendOnePackate, send start");
					boolean isSendOk = sendPackage(nextPackage);
					AppLog.info(RMConnection.TAG, "SendingPackageThread, sendOnePackate, send end, sent = " + isSendOk);

					if(!isSendOk){
						
						AppLog.info(RMConnection.TAG, "send package failed, mConnectedSocket is invalid or write failed, throw exception");
						ScreenShareService.sendResultMessage(5, null);
						break;
					}
				}

			}

		}
	}

}
