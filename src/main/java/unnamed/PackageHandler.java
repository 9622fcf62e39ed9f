/*
 * Runs on the queue's processor thread and turns each received packet into a ScreenShareService
 * call chosen by packet.type. run() waits on the queue list's monitor while it is empty, exits
 * once the queue is stopped, and refreshes the wake lock for types outside a fixed set before
 * dispatching. dispatch() rewinds each payload with reset() and reads the fields in wire order.
 * Each length read from the wire is checked against the packet's limit by boundedSize. The
 * variable-length text of types 1 and 7 is copied through the connection manager's shared
 * receiveBuffer while its lock is held.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

/**
 * to handle data contents
 */
class PackageHandler implements Runnable{

	final PackageQueue queue;
	
	PackageHandler(PackageQueue queue){
		
		this.queue = queue;
	}

	/**
	 * a length read from the packet can not be larger than the packet itself
	 */
	private static int boundedSize(PacketHeader packet, int size) {
		// Only sizes above buffer.limit are rejected: with a limit of 100, a size of 120 throws
		// and dispatch drops the packet. A negative size is returned as is, so the callers' size >
		// 0 checks skip it, and case 26 fails while allocating its array, which ends in dispatch's
		// catch.
		if (size > packet.buffer.limit) {
			throw new IllegalArgumentException("length exceeds packet: " + size);
		}
		return size;
	}
	/**
	 * handle data according to function code 
	 * @param packet data
	 */
	private void dispatch(PacketHeader packet){
			
		// Any exception, including one from boundedSize, drops only this packet, and run() goes on
		// to the next one.
		try {
			
			Intent intent;
			switch (packet.type) {
			
				
			
			case 1:// result
				
			{
					packet.reset();
					// Type 1 payload: a result int, a length int, then that many bytes turned into
					// a String with the platform default charset. A length of 0 reports a null
					// text.
					int result = packet.readInt();
					int size = boundedSize(packet, packet.readInt());
					if (size > 0){

						// The copy and the String build both run inside this lock, so another
						// holder of the lock cannot change the bytes in between.
						synchronized(queue.receiveThread.owner.owner.receiveBuffer){
							
							queue.receiveThread.owner.owner.ensureReceiveBuffer(size);
							packet.readBytes(queue.receiveThread.owner.owner.receiveBuffer, 0, size);
							
							ScreenShareService.onResult(result, new String(queue.receiveThread.owner.owner.receiveBuffer, 0, size));
						}
					} else {
						
						ScreenShareService.onResult(result, null);
					}
				}
				break;
			
				
			case 2: // register information 
				
				packet.reset();
				ScreenShareService.onSendRegisterInfos(packet.readString("UTF-8"));
				break;
				

			case 3:// disconnect
				AppLog.info("ok", "receive Disconnect package");
				ScreenShareService.notifyDisconnect();
				break;
				
			case 4:// forget
				AppLog.info("ok", "receive forget package");
				ScreenShareService.notifyForget();
				break;
				
			case 5:// turn off
				AppLog.info("ok", "receive turn off package");
				ScreenShareService.notifyTurnOff();
				break;
				
			case 6:// network changed  
				AppLog.info("ok", "receive turn off package");
				ScreenShareService.notifyNetworkSwitch();
				break;
			
				
			case 7: // remote intent  
				
			{
					packet.reset();
					// Type 7 payload: a length and then UTF-8 intent text. A length of 0 sends
					// nothing.
					int size = boundedSize(packet, packet.readInt());
					if (size > 0){
						
						synchronized(queue.receiveThread.owner.owner.receiveBuffer){
							
							queue.receiveThread.owner.owner.ensureReceiveBuffer(size);
							packet.readBytes(queue.receiveThread.owner.owner.receiveBuffer, 0, size);
							// parse data and send out intent
							ScreenShareService.onSendRemoteIntent(IntentPacker.parseIntent(new String(queue.receiveThread.owner.owner.receiveBuffer, 0, size, "UTF-8")));
						}
					}
				}
				break;
				

			case 8: 
				
			{
					packet.reset();
					String packageName = packet.readString("UTF-8");
					int size = boundedSize(packet, packet.readInt());
					// An empty package name or a zero length only logs, and the data is not
					// delivered.
					if(!TextUtils.isEmpty(packageName) && size > 0){
						
						byte buffer[] = new byte[size];
						packet.readBytes(buffer, 0, size);
						ScreenShareService.sendData(packageName, buffer);
					}
					else{
						
						AppLog.info(RMConnection.TAG, "Received invalid Data");
					}
				}
				break;

			case 10:
				// Type 10 has no payload read here; the connection manager handles the tick.
				queue.receiveThread.owner.owner.handleTickPackage();
				break;
				
			case 12: 
			{
				packet.reset();
				String packageName = packet.readString("UTF-8");
				String remotePackageName = packet.readString("UTF-8");

				// get intent
				intent = null;
				// Field order on the wire: package name, remote package name, intent length and bytes,
				// tip message, download URL.
				int intentLength = boundedSize(packet, packet.readInt());
				AppLog.info(RMConnection.TAG, "RMConnection Received Message ID_ENABLE_SS, activityIntent size = " + intentLength);
				if (intentLength > 0) {
					
					byte intentByte[] = new byte[intentLength];
					packet.readBytes(intentByte, 0, intentLength);
					intent = IntentPacker
							.parseIntent(new String(intentByte,
									"UTF-8"));
				}

				String tipMessage = packet.readString("UTF-8");
				String downloadUrl = packet.readString("UTF-8");
				AppLog.info(RMConnection.TAG, "Receive EnableScreenShare Request From Package :" + packageName);
				ScreenShareService.onEnableAppConnection(packageName, remotePackageName, intent, tipMessage, downloadUrl);
			}
				break;

			case 13: 
			{
				AppLog.info(RMConnection.TAG, "Receive EnableScreenShare Responsce!");
				packet.reset();
				
				// Java evaluates arguments left to right, so the string is read before the int,
				// which matches the wire order.
				ScreenShareService.onEnableAppConnectionResp(packet.readString("UTF-8"), packet.readInt());
			} 
			break;
			case 14: // 接到禁用onDisableScreenSharing请求
			{
				AppLog.info(RMConnection.TAG, "Receive DisableScreenShare!");
				
				packet.reset();
				String packageName = packet.readString("UTF-8");
				String remotePackageName = packet.readString("UTF-8");
				
				AppLog.info("test", "onReceiveDisableSS  "+ packageName  +"  ***** "+ remotePackageName);

				ScreenShareService.onDisableAppConnection(packageName, remotePackageName);
			}
				break;
			case 15: 
			{
				AppLog.info(RMConnection.TAG, "Receive DisableScreenShare Responsce!");
				
				packet.reset();
				// Same left-to-right read order as type 13: a string, then an int.
				ScreenShareService.disableAppConnection(packet.readString("UTF-8"), packet.readInt());
			}
				break;

			/* file transfer start */
			case 21:
			case 22:
			case 23:
			case 24:
			{
				// File-transfer types are passed whole without reset() here, so sendFile reads the
				// payload itself.
				ScreenShareService.sendFile(packet);
				break;
			}
			/* file transfer end */
			
				/* use notification2.0 */
			case 26: {
			
				packet.reset();
				String handlerComponent = packet.readString("UTF-8");
				String handler = packet.readString("UTF-8");
				int id = packet.readInt();

				// A zero bitmap length gives an empty array, which is still passed to
				// decodeBitmap.
				int bitmapSize = boundedSize(packet, packet.readInt());
				byte[] bitmapByteArray = new byte[bitmapSize];
				packet.readBytes(bitmapByteArray);

				String contentTitle = packet.readString("UTF-8");
				String contentText = packet.readString("UTF-8");

				int defaults = packet.readInt();

				int packageType = packet.readInt();

				int requestCode = packet.readInt();

				int contentIntentSize = boundedSize(packet, packet.readInt());

				byte[] contentIntentByteArray = new byte[contentIntentSize];
				packet.readBytes(contentIntentByteArray);

				int flags = packet.readInt();

				ScreenShareService.showRemoteNotification(handlerComponent, handler, id,
						queue.receiveThread.owner.owner.decodeBitmap(bitmapByteArray), contentTitle,
						contentText, defaults, packageType, requestCode,
						IntentPacker.parseIntent(new String(
								contentIntentByteArray)), flags);
			
			}
				break;
			case 27:
				// Type 27 payload: handler component, handler, then the remote notification id.
				packet.reset();
				String handlerComponent = packet.readString("UTF-8");
				String handler = packet.readString("UTF-8");
				int remoteID = packet.readInt();
				
				
				ScreenShareService.cancelNotification(handlerComponent, handler, remoteID);
				
			break;
			/* use notification2.0 end*/
			
			default:
				// Unknown types are ignored, though run() has already refreshed the wake lock for
				// them.
				break;
			}
		} 
		catch (Exception e) {
			
			AppLog.info(RMConnection.TAG, "Exception during Receiving data");
			e.printStackTrace(System.err);
		}
	
	}

	
	@Override
	public void run() {

		// The loop ends only through the stopped check. After a wake from wait() it goes back to
		// the top, so stopped and emptiness are checked again under the lock.
		while(true){

			try {
				
				PacketHeader nextPackage = null;
				synchronized(queue.queue){
					
					if(queue.stopped){
						
						break;
					}
					
					if(queue.queue.isEmpty()){
						
						queue.queue.wait();
						continue;
					}
					// Packets are taken from the front, so they are dispatched in arrival order.
					nextPackage = (PacketHeader)queue.queue.remove(0);						
				}
					
				if(nextPackage != null){

					// these package types do not refresh the wake lock
					switch(nextPackage.type){
					
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 10:
					case 11:
						break;
					default:
					{	
						// Every type not listed above, unknown ones included, refreshes the wake
						// lock before dispatch.
						AppLog.info(RMConnection.TAG, "WorkerThread(); go into createWakeLock "+PacketHeader.idName(nextPackage.type));
						ScreenShareService.refreshWakeLock();
					}
					}
					
					dispatch(nextPackage);
				}
				
			} 
			catch (Exception e) {
				
				// An interrupt during wait() lands here and the loop goes on; only queue.stopped
				// ends it.
				e.printStackTrace(System.err);
			} 
		}
	}


}
