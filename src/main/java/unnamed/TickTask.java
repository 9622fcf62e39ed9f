/*
 * Timer task that keeps a connected session alive. When no activity has been seen for longer than
 * tickInterval, it sends a tick and counts it. Once tickCount reaches MAX_TICK_COUNT, it zeroes
 * the activity time and reports result 5.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

class TickTask extends TimerTask{

		final ConnectionManager owner;
		
		TickTask(ConnectionManager owner){
			
			this.owner = owner;
		}
		
		@Override
		public void run() {
			
			if(ScreenShareService.isConnected()){
				
				if(owner.tickCount < ConnectionManager.MAX_TICK_COUNT){
					
					synchronized(owner.tickLock){
						
						if(System.currentTimeMillis() - owner.lastActivityTime > owner.tickInterval){
							owner.sendTick();
							// Setting the time after the send makes the next tick wait a full
							// interval.
							owner.lastActivityTime = System.currentTimeMillis();
							owner.tickCount += 1;

							AppLog.info(RMConnection.TAG, "TickTask, sent one Tick, mTickCount = " + owner.tickCount);
						}
					}
				}
				else{
					
					AppLog.error(RMConnection.TAG, "TickTask, RMConnection is dead");
					owner.updateActivityTime(0L);
					ScreenShareService.sendResultMessage(5, null);
				}
				
			}
		}
		
	}
