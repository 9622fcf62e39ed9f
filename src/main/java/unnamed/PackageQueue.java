/*
 * Passes packets from ReceivingPackageThread to one PackageHandler thread through a list guarded
 * by its own monitor. enqueue() appends and notifies. stop() sets stopped, drops pending packets
 * and joins the processor thread; once the join completes, start() can create a new one.
 */
package unnamed;

import java.util.ArrayList;

class PackageQueue{
	
	private Thread processorThread;
	ArrayList queue;
	final ReceivingPackageThread receiveThread;
	
	boolean stopped;
	
	PackageQueue(ReceivingPackageThread receiveThread){
		
		this.receiveThread = receiveThread;
		queue = new ArrayList();
		stopped = false;
	}
	
	public void start(){
		
		if(processorThread == null){
			
			stopped = false;
			processorThread = new Thread(new PackageHandler(this));
			processorThread.setName("RMConnection-PackageProcessorThread");
			processorThread.start();
		}
	}
	
	public void enqueue(PacketHeader item){

		// After stop(), incoming packets are dropped without notice.
		if(!stopped){
			
			if(item != null){
				
				synchronized(queue){
					
					queue.add(item);
					queue.notifyAll();
				}
			}
		}
	}
	
	public void stop(){
		
		synchronized(queue){
			
			stopped = true;
			queue.clear();
			queue.notifyAll();
		}
		
		if(processorThread != null){
			
			try {
				
				processorThread.join();
				processorThread = null;
			} 
			catch (InterruptedException e) {
				
			}
		}
	}
		
}
