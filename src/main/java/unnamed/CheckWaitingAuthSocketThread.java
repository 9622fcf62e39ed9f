/*
 * Polls every 2 seconds while a connection is parked in manager.waitingAuthSocket for the user's
 * confirm dialog, sending the peer a JSON message with confirmAuthReqResult 0 on each round. It
 * stops without a reset once that connection is cleared, on stopThread or on interrupt. Timeout, a
 * closed dialog, a failed send or any other exception call resetWaitingAuth, which updates the
 * manager's auth state, clears manager.waitingAuthChecker and shows a pending dialog.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;

import java.io.IOException;

import org.json.JSONObject;

class CheckWaitingAuthSocketThread extends Thread {
	  final ConnectionManager manager;

	  /**
	   * Measured from construction, not from start(): constructed at t, a check at t + 66 s sees
	   * 66000 >= 65000 and resets.
	   */
	  private int timeoutMillis = 65000;
	  private boolean running = true;
	  private long startTime = 0;
  public CheckWaitingAuthSocketThread(ConnectionManager manager) {
      this.manager = manager;
	  setName("RMConnection-CheckWaitingAuthSocketThread");
    //set waiting begin time
	  startTime = System.currentTimeMillis();
  }
  private void resetWaitingAuth(){
      try
      {
        ConnectionManager.setAuthState(manager,false,true);
        synchronized(manager.waitingAuthCheckerLock){
        	manager.waitingAuthChecker = null; 
        }
        ScreenShareService.showPendingDialog();
      }
      catch (Exception e)
      {
        e.printStackTrace(System.err);
      }
  }
  /**
   * Nothing notifies the wait, so the loop exits only after the current 2-second wait ends.
   */
  public void stopThread(){
		running = false;
	}  
  @Override
  public void run() {
    try{
    	AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread started");

			while (running) {
				synchronized (this) {
					  wait(2000);
				}
				if (manager.waitingAuthSocket == null) {
					AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread mWaitingAuthSocket is null, stop waiting");
					return;
				}
				if ((System.currentTimeMillis() - startTime >=
						timeoutMillis)) {
				    resetWaitingAuth();					
					AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread waiting timeout");
					return;
				}
				if (!ScreenShareService
						.isConfirmDialogShowing()) {
	    		    resetWaitingAuth();					

					AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread ConfirmDialog is not showing, stop wait");
					return;
				}
			
				JSONObject sendResp = new JSONObject();
				sendResp.put("confirmAuthReqResult", 0);
			
		        // A true return keeps polling; false ends the wait with a reset.
		        if(ConnectionManager.sendAuthResponse(
	    		manager, manager.waitingAuthSocket.getOutputStream(), manager.waitingAuthSocket.getInputStream(), sendResp.toString())){
		        	continue;
		        }
    		    
		        resetWaitingAuth();
		        return;
			}
    }catch (IOException e){
      e.printStackTrace(System.err);
	  resetWaitingAuth();
	  return;

    }
      
      catch (InterruptedException e) {
    		AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread is interrupted, do nothing");
          }
    catch (Exception e)
    {
      e.printStackTrace(System.err);
	  resetWaitingAuth();
    }
    finally{
    	AppLog.info("RMConnection", "AuthServerThread, CheckWaitingAuthSocketThread finished");	
	}

    
  }
}
