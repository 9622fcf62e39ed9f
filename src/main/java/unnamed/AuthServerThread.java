/*
 * Runs a background loop that accepts one incoming peer at a time, over a TCP ServerSocket when
 * networkType is 0 or a Bluetooth server when it is 1, reads that peer's auth request and answers
 * with a JSON result code. Before each accept the loop backs off on waitLock while access is
 * disabled, the live network type differs, Bluetooth is already connected or a connection is
 * parked for a user confirm; wakeUp() ends such a wait early. An accepted connection lives in
 * waitingSocket until it is handed to manager.connector.connect, moved to
 * manager.waitingAuthSocket for a confirm dialog, or closed. Each request also starts a 60-second
 * timeout, and stopThread() ends the loop.
 */
package unnamed;

import android.text.TextUtils;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class AuthServerThread extends Thread {
  final ConnectionManager manager;

  /**
   * Monitor for closeServerSocket and closeAcceptedSocket, which run on this thread, on whichever
   * thread calls stopThread and on the timeout timer's thread.
   */
  private Object socketLock = new Object();
  private ServerConnection serverSocket = null;

  /**
   * Connection accepted for the current request, or null; clearing it without closing is how
   * ownership is handed to the manager or the connector.
   */
  private Connection waitingSocket = null;
  /**
   * Set once a request is being read; resetAuthFlag clears it only while manager.waitingAuthSocket
   * is null, so it stays set while a connection is parked for the user's answer.
   */
  private boolean authInProgress = false;
  /**
   * Cleared by stopThread; the loop checks it only at the top of each iteration.
   */
  private boolean running = true;
  /**
   * 0 selects the TCP server and 1 the Bluetooth server; it is compared on each iteration with
   * ScreenShareService.getNetworkStatus().
   */
  private int networkType;
  /**
   * Monitor for every timed back-off wait in the loop; wakeUp notifies it.
   */
  private Object waitLock = new Object();

  /**
   * Package-visible so AuthTimeoutTask can clear it after firing; start and stop read and write it
   * under timerLock.
   */
  Timer authTimeoutTimer = null;
  private Object timerLock = new Object();

  public AuthServerThread(ConnectionManager manager,int networkType) {
	  this.manager = manager;
	  AppLog.info("RMConnection", "AuthServerThread new Thread, networkType = " + networkType);
	  setName("RMConnection-AuthServerThread");
	  this.networkType = networkType;

  }
  /**
   * Synchronized on this, like the handover blocks in confirmSuccess and the loop. confirmWaiting
   * asks the peer whether it will wait for the local user; on yes, the connection is parked with
   * the manager, a checker is started and a confirm dialog is shown, otherwise the connection is
   * closed.
   */
  private synchronized void processAuthReq(DeviceInfo remoteDeviceInfo,String theNetworkDesc,String remoteAddress){
		
	    boolean waitingAuth = confirmWaiting();
	    AppLog.info("RMConnection", "AuthServerThread, processAuthReq, networkDesc = "
			+ theNetworkDesc + ", isWaiting = " + waitingAuth);
		    if(waitingAuth){
		    	manager.waitingAuthSocket = waitingSocket;
		    	// Without this the loop's finally block would close the connection the manager now
		    	// owns.
		    	waitingSocket = null;
		    	manager.waitingAuthRemoteAddress = remoteAddress;
		    	AppLog.info("RMConnection", "AuthServerThread, processAuthReq, networkDesc = "
				+ theNetworkDesc + ", mWaitingAuthSocket = " + manager.waitingAuthSocket
				+ ", mWaitingAuthRemoteAddress = " + manager.waitingAuthRemoteAddress);
		        manager.startWaitingAuthCheck();
		        ScreenShareService.showConfirmDialog(remoteDeviceInfo, false);
		    }else{
		    	closeAcceptedSocket();
		    }
  }
	/**
	 * Sends result 1, then reads a confirm packet whose first int decides the outcome: nonzero
	 * hands the connection to the connector, zero closes it and reports message 1 with "false",
	 * and a missing or unreadable packet closes it and reports 4. A send failure reports 4 and
	 * resets the connector before any read.
	 */
	private void confirmSuccess(String remoteAddress) throws IOException{
		  if( waitingSocket != null ){
		    	try{

		    		JSONObject sendResp = new JSONObject();
					sendResp.put("result", 1);
					sendResp.put("reason", 0);
					ConnectionManager.sendAuthResponse(
		    				manager, waitingSocket.getOutputStream(), waitingSocket.getInputStream(), sendResp.toString());
					AppLog.info("RMConnection", "send Auth Resp");
		    	}catch(IOException e){
		    		e.printStackTrace(System.err);
		    		closeAcceptedSocket();
		        	ScreenShareService.sendResultMessage(4, null);	
		        	manager.connector.reset();
					return;
		    	}catch(JSONException e){
		    		e.printStackTrace(System.err);
		    		closeAcceptedSocket();
		        	ScreenShareService.sendResultMessage(4, null);
		        	manager.connector.reset();
					return;
		    	}
		    	PacketHeader authConfirm = null;
		    	try{
		    		authConfirm = ConnectionManager.receiveAuthConfirm(manager, waitingSocket.getInputStream());
		    	}catch(RuntimeException e){
		    		// a failed read is handled as a missing confirm, below
		    		e.printStackTrace(System.err);
		    	}
		    	AppLog.info("RMConnection", "Receive AuthConfirm Resp authConfirm != null -->" 
			    		+ (authConfirm != null));

		    	if( authConfirm != null )
		    	{
		    		authConfirm.reset();	 
		    		boolean authResult = authConfirm.readInt() != 0;

		    		if( authResult ){
		    			AppLog.info("RMConnection", "confirmSuccess, mService.getRemoteAddress = "
								+ ScreenShareManager.getInstance().getConnectionId() + ",remoteAddress= "
								+ remoteAddress);	
		        		ScreenShareService.setRemoteEnabled(false, remoteAddress);  
		        		boolean connectResult;
		        		// waitingSocket is detached before connect, so after a successful connect
		        		// the finally block in listenForAuth has nothing to close; on failure it
		        		// is restored so that block closes it.
		        		synchronized(this){
		        			manager.connector.reset();
				            Connection oldSocket = waitingSocket;
				            waitingSocket = null;
				            
							connectResult = 
								manager.connector.connect(oldSocket, remoteAddress);
							if( !connectResult ){
								AppLog.error("RMConnection", "confirmSuccess, Connect failed with Client");
								waitingSocket = oldSocket;
								ScreenShareService.sendResultMessage(4, null);
							}
		        		}
		        		if(connectResult){
			        		try {
								// An interrupt during this pause is only printed; the success
								// message is posted regardless.
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
			        		AppLog.info("RMConnection", "confirmSuccess, Connected with Client");
			        		ScreenShareService.postMessage(1, "true",
			        				remoteAddress);					             			
		        		}


		    		}else{		
		    			AppLog.info("RMConnection", "confirmSuccess, failed, show tip message");
		        		closeAcceptedSocket();
						ScreenShareService.sendResultMessage(1, "false");		
						manager.connector.reset();
		    		}
		    	}else{
		    		AppLog.info("RMConnection", "confirmSuccess, failed, receiveAuthConfirm failed");
		    		closeAcceptedSocket();
		        	ScreenShareService.sendResultMessage(4, null);
		        	manager.connector.reset();
		    	}
		    }
  }
  /**
   * Refuses the request by sending result 3 with errorCode as reason, then pauses 200 ms. It
   * returns true only when both finished, and false with no connection or on any exception. The
   * loop passes 1 for an existing or other connection, 2 or 6 for a version mismatch, 3 when
   * access is off and 5 for an unexpected client state.
   */
  private boolean connectFailed(int errorCode){
	    AppLog.info("RMConnection", "Connect failed with Client  reason = " + errorCode);
	    if( waitingSocket != null ){
	    	try{

	    		JSONObject sendResp = new JSONObject();
				sendResp.put("result", 3);
				sendResp.put("reason", errorCode);
				ConnectionManager.sendAuthResponse(
	    				manager, waitingSocket.getOutputStream(), waitingSocket.getInputStream(), sendResp.toString());
				AppLog.info("RMConnection", "--->confirmFailed sendAuthResp <----");
				Thread.sleep(200);
				return true;

	    	}catch(Exception e){
	    		e.printStackTrace(System.err);
	    	}
	    }
	    return false;
  }
  /**
   * Does nothing while a timer already exists, which is why the loop stops the old one first.
   * Otherwise a new Timer runs AuthTimeoutTask once after 60000 ms (60 s).
   */
  private void startAuthTimeoutTask(){
	  try{
		  AppLog.info("RMConnection", "AuthServerThread, startAuthTimeoutTask");
		  synchronized(timerLock){
			  if(authTimeoutTimer == null){
				  AppLog.info("RMConnection", "AuthServerThread, startAuthTimeoutTask, do");
				  authTimeoutTimer = new Timer("AuthTimeoutTask");
				  AuthTimeoutTask waitConfirmTask =
						  new AuthTimeoutTask(this);
				  authTimeoutTimer.schedule(waitConfirmTask, 60000L);
			  }
		  }
	  }catch(Exception e){
		  e.printStackTrace(System.err);
	  }
  }
  /**
   * A cancelled java.util.Timer cannot schedule again, so the field is nulled to let the next
   * start build a fresh one.
   */
  private void stopAuthTimeoutTask(){
	  try{
		  synchronized(timerLock){
			  if(authTimeoutTimer != null){
				  AppLog.info("RMConnection", "AuthServerThread, stopAuthTimeoutTask, do");
				  authTimeoutTimer.cancel();
				  authTimeoutTimer = null;
			  }
		  }
	  }catch(Exception e){
		  e.printStackTrace(System.err);
	  }
  }	  
  
  private void resetAuthFlag(){
	  if (manager.waitingAuthSocket == null) {
			authInProgress = false;
	  }

  }
  /**
   * Every path through an iteration, including each continue, runs the finally block at the end,
   * which closes any connection still in waitingSocket and stops the timer; only connections
   * handed over earlier survive. The order is: gates with back-off, create server, accept, close
   * server, recheck network, validate address, refuse while the manager is connecting, then read
   * and dispatch under manager.connectLock.
   */
  private void listenForAuth() {
    while (running) {
      try {
    	  resetAuthFlag();

    	 if (!ScreenShareService.isAccessEnabled()) {
				AppLog.info("RMConnection", "AuthServerThread, Service is off now");
				synchronized (waitLock) {
					// Each wait in the loop ends after its timeout, on wakeUp, or with
					// InterruptedException when stopThread interrupts the thread.
					waitLock.wait(10000L);
				}
				continue;
			}
		String networkDesc;
		if (networkType == 1)
			networkDesc = "BT";
		else
			networkDesc = "WiFi";

		int currentNetworkType = ScreenShareService.getNetworkStatus();
		if (networkType != currentNetworkType) {
			AppLog.info("RMConnection", "AuthServerThread, theNetworkType does not math with currentNetworkType, theNetworkType = " + networkDesc);
			synchronized (waitLock) {
				waitLock.wait(20000L);
				continue;
			}
		}
		
		if (networkType == 1
				&& ScreenShareService.isConnected()) {
			AppLog.info("RMConnection", "AuthServerThread, Network is BT and Service is connected, donot need listen");
			synchronized (waitLock) {
				waitLock.wait(10000L);
				continue;
			}
		}  

        if (manager.waitingAuthSocket != null) {
            AppLog.info("RMConnection", "AuthServerThread, is waiting auth");
            synchronized (waitLock) {
			    waitLock.wait(10000L);
            }
            continue;
        }

        // A set flag restarts the iteration at once, and resetAuthFlag then re-evaluates it at the
        // top.
        if (authInProgress) {
          continue;
        }
        AppLog.info("RMConnection", "AuthServerThread create mSocket, networkDesc = " + networkDesc);
        createServerSocket();
        AppLog.info("RMConnection", "AuthServerThread created, networkDesc = " + networkDesc + ", mSocket = " +
				serverSocket);
        // createServerSocket leaves the field null for an unknown network type or a failed bind;
        // the loop retries after 10 s.
        if(serverSocket == null){
			AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ","
					+ ": created mSocket failed, sleep 10 seconds then retry");
			synchronized (waitLock) {
				waitLock.wait(10000L);
			}
			continue;
		}           
        try {
          AppLog.info("RMConnection", "AuthServerThread waiting for connection, networkDesc = " + networkDesc);
          // Drops any connection left from an earlier pass before blocking in accept.
          closeAcceptedSocket();
		  waitingSocket = serverSocket.accept();
		  // The server is closed right after one accept, so a new one is created on the next
		  // iteration and no second peer can connect meanwhile.
		  closeServerSocket();
        } catch (IOException e2) {
          e2.printStackTrace(System.err);
          closeServerSocket();
          int sleepTime = 5000;
		  synchronized (waitLock) {
			  waitLock.wait(sleepTime);
		  }
		  AppLog.info("RMConnection", "AuthServerThread accept failed, networkDesc = " + networkDesc);
          continue;
        }

		// Checked again because accept can block for a long time; on a change the accepted
		// connection is closed by the finally block. This value is also used later to look up the
		// remote device.
		int newNetworkType = ScreenShareService.getNetworkStatus();
		if (networkType != newNetworkType) {
		      AppLog.info("RMConnection", "AuthServerThread theNetworkType changed, stop AuthServer, networkDesc = " + networkDesc);
		      continue;
          }
        
        // A connection with no remote address cannot be matched to a known device, so it is
        // dropped and the loop backs off 10 s.
        if( waitingSocket == null ||
        	TextUtils.isEmpty(  waitingSocket.getRemoteAddress() ) ){
	        closeAcceptedSocket();
			synchronized (waitLock) {
			    waitLock.wait(10000L);
			}
			AppLog.info("RMConnection", "AuthServerThread AuthServer, networkDesc = " + networkDesc + ", accepted socket is invalid, continue");
			continue;
        }
        
        if(manager.isConnecting()){
        	AppLog.info("RMConnection", "AuthServerThread is connecting to other device, refuse other device's connection request, networkDesc = " + networkDesc);
        	closeAcceptedSocket();
        	continue;
        }

        AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", Received connect request from : " +
				waitingSocket
            .getRemoteAddress());

		// Held across the request read and the whole dispatch below, including confirmSuccess and
		// the handover to the connector.
		synchronized (manager.connectLock) {
          if( ScreenShareService.isConnected() ){
          	AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", RMConnection is already "
					   					+ "connected, stop Auth Server");
          	closeAcceptedSocket();
          	continue;
          }

          authInProgress = true;
		AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", Receive Auth Request begin");
          // restart the timeout for this request
          stopAuthTimeoutTask();
          startAuthTimeoutTask();

          // A null packet leaves validAuthReq false, so the request is dropped below.
          PacketHeader req = ConnectionManager.receiveAuthRequest(manager, waitingSocket.getInputStream());
		  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", Receive Auth Request end");
		  String remoteAddress = waitingSocket.getRemoteAddress();

		  boolean validAuthReq = false;
		  int preClickState = -1;
		  int remoteState = -1;
		  String remoteVersion = null;
		  DeviceInfo remoteDeviceInfo = null;
      	  if( req != null )
      	  {
      	  	// Layout as read: an int client state, one skipped int, an int length vl, then vl
      	  	// version bytes. The version is read only when 0 < vl <= bytes remaining: with 5 bytes
      	  	// left, vl = 5 is read, while vl = 9 or vl = 0 leaves remoteVersion null.
      	  	req.reset();
      	  	preClickState = req.readInt();
      	  	AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", preClickState = " + preClickState);

      	  	// skip a field that is not used here
      	  	req.readInt();

      	    int vl = req.readInt();
      	    if( vl > 0 && vl <= req.buffer.limit - req.buffer.position ){
      	    	byte[] buf = new byte[vl];
      	    	req.readBytes(buf, 0, vl);
      	    	// Decoded with the platform default charset.
      	    	remoteVersion = new String(buf);
				AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", remoteVersion = " + 
								remoteVersion + ", localVersion = " + 
								ServiceApplication.instance.getServiceVersionName());
      	    }
              	   // The request counts as valid only when its address maps to a known device
              	   // whose type is not -1; that type becomes remoteState.
              	   if( !TextUtils.isEmpty( remoteAddress ) ){
              		 remoteDeviceInfo = ScreenShareService.getRemoteDevice(newNetworkType,remoteAddress);
              		 if(remoteDeviceInfo!=null){
              			remoteState = remoteDeviceInfo.type;
	                    AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", remoteState = " + remoteState  + ", remoteName = " + 
								remoteDeviceInfo.name);
	                    if(remoteState!=-1){
		      	              validAuthReq = true;
	                    }
              		 }else{
              			AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", cannot find remoteDevice on local device list, remoteAddress = " +
								remoteAddress);
              		 }
              	   }
      	  }
          if(!validAuthReq){
        	  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", received invalid auth request");
        	  closeAcceptedSocket();
        	  continue;
          }else{
        	  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", AuthReq is valid, go ahead");
          }


          try {
        	  // With access off the peer gets connectFailed(3). Otherwise the version must be
        	  // nonempty and compareVersion must return 0; else the peer gets code 2 when
        	  // compareResult > 0 and 6 when not, and message 17 carries the other of the two, so
        	  // compareResult 1 sends 2 to the peer and 6 to the UI.
        	  if( ScreenShareService.isAccessEnabled()){
                  if(ScreenShareService.getRegisterInfos()!=null&&
                	  !ScreenShareService.getRegisterInfos().isEmpty()){
                	  ScreenShareService.setActive(true);
                  }
        		  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", remoteVersion = " + 
									remoteVersion + ", getVersionName = " + 
									ServiceApplication.instance.getServiceVersionName());
      			  int compareResult = ServiceApplication.instance.compareVersion(remoteVersion);
      			  AppLog.info("RMConnection", "AuthServerThread, matchResult = " + compareResult );
        		  if (!TextUtils.isEmpty(remoteVersion) && compareResult == 0) {
				    AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", Server'state on Client = " + preClickState);
	    			  // Client state 5: while connected the request is refused with 1; otherwise
	    			  // confirmSuccess runs when the service is already waiting for a confirm from
	    			  // this address, and the dialog path runs when not.
	    			  if(preClickState==5){
			    		  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", isWaitingConfirm Start");
                          if( ScreenShareService.isConnected() ){
                        	  connectFailed(1);
                        	  //show/cancel auth dialog
							  ScreenShareService.showConfirmDialog(remoteDeviceInfo, true);
                          }else{

				    		  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", remoteAddress = " + 
											remoteAddress);
  				    		  boolean isWaitingConfirm = 
				    				  ScreenShareService.isWaitingConfirm(remoteAddress);
				    		  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", mService.isWaitingConfirm = " + 
											isWaitingConfirm);
				    		  if(isWaitingConfirm){
					    		  confirmSuccess(remoteAddress);
				    		  }else{
				    		      processAuthReq(remoteDeviceInfo,networkDesc,remoteAddress);
				    		  }
                          }
	    			  }else if(preClickState!=3&&
	    					  preClickState!=4){
		    			  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", ERROR, should never go here!!");
		    			  connectFailed(5);
					  }else{
					      // States 3 and 4: while connected, only the device of the current
					      // connection, matched case-insensitively by address, may reconnect after
					      // the confirmConnected handshake; any other device is refused with 1.
					      // When not connected, a known device of type 5 goes through the dialog
					      // path and any other type is accepted directly.
					      if( ScreenShareService.isConnected() ){
					    	  	AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", B's state is connected");
					    	  	String currentDeviceInfo = ScreenShareService.getCurrentDeviceInfo();
					    	  	if(currentDeviceInfo.equalsIgnoreCase(remoteAddress)){
					    		  // same device as the current connection
					    		      manager.connector.reset();
					    			  if(confirmConnected()){
							             synchronized(this){
								            Connection oldSocket = waitingSocket;
								            waitingSocket = null;
	
								            // Same detach-and-restore handover as in
								            // confirmSuccess, so a failed connect leaves the
								            // connection for the finally block to close.
								            if( !manager.connector.connect(oldSocket, remoteAddress) ){
								            	AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", B's state is connected, connect failed");
								            	waitingSocket = oldSocket;
						            		    ScreenShareService.sendResultMessage(4, null);
								            }
							             }
					    			  }else{
					    				  //the client abort the connect request
					    				  try{
												  closeAcceptedSocket();
								        	      ScreenShareService.sendResultMessage(4, null);
					    				  }catch(Exception e){
					    					  e.printStackTrace(System.err);
					    				  }
					    			  }
					    	  	}else{
					    	  		//different one
									connectFailed(1);
									//show/cancel auth dialog
									ScreenShareService.showConfirmDialog(remoteDeviceInfo, true);
					    	  	}
				    	 }else{
				    		 //not connected
			        		 if(remoteState== 5){
			        			  AppLog.info("RMConnection", "AuthServerThread, networkDesc = " + networkDesc + ", auth failed");
								  if (remoteDeviceInfo != null) {
						        	  processAuthReq(remoteDeviceInfo,networkDesc,remoteAddress);
								  }
			                 }else{
								  confirmSuccess(remoteAddress);
			        		 }

				    	 }

	    			  }
				}else{
    				  connectFailed(compareResult > 0 ? 2 : 6);
	        		  ScreenShareService.sendResultMessage(17, 
	        				  (compareResult > 0 ? 6 : 2));
				}
       		 }else{
             	  connectFailed(3); 
       		 }
			 
			Thread.sleep(20);
            }				
          catch (Exception e){
              e.printStackTrace(System.err);
          }
        }
      } catch (Exception e) {
    	// Reached by exceptions outside the dispatch block, including the InterruptedException
    	// caused by stopThread; the loop then ends only if running has been cleared.
    	closeServerSocket();
        e.printStackTrace(System.err);

      }
      finally {
        resetAuthFlag();
	    closeAcceptedSocket();
          stopAuthTimeoutTask();
      }
    }
  }
  /**
   * Sends result 2 and reads the peer's reply; returns true only when that reply exists and its
   * first int is nonzero, and false with no connection, a missing reply or any exception.
   */
  private boolean confirmWaiting(){
	    AppLog.info("RMConnection", "confirmWaiting");
	    if( waitingSocket != null ){
	    	try{
	    		JSONObject sendResp = new JSONObject();
				sendResp.put("result", 2);
				sendResp.put("reason", 0);
				ConnectionManager.sendAuthResponse(
	    				manager, waitingSocket.getOutputStream(), waitingSocket.getInputStream(), sendResp.toString());
				AppLog.info("RMConnection", "--->confirmWaiting sendAuthResp <----");
		    	PacketHeader waitingConfirm =
			    		ConnectionManager.getWaitingConfirm(manager, waitingSocket.getInputStream());
		    	AppLog.info("RMConnection", "waitingConfirm = " + waitingConfirm);
		    	if(waitingConfirm != null){
			    	waitingConfirm.reset();
			    	boolean isWaitingConfirm = waitingConfirm.readInt() != 0;
			    	AppLog.info("RMConnection", "isWaitingConfirm = " + isWaitingConfirm);
			    	return isWaitingConfirm;
		    	}
			}catch(Exception e){
				e.printStackTrace(System.err);
			}
	    }
	    return false;
  }

  /**
   * Sends result 4, pauses 200 ms, then reads a connected-confirm packet; unlike the nonzero tests
   * elsewhere, it returns true only when the first int equals exactly 1.
   */
  private boolean confirmConnected(){
	    AppLog.info("RMConnection", "confirmConnected");
	    if( waitingSocket != null ){
	    	try{

	    		JSONObject sendResp = new JSONObject();
				sendResp.put("result", 4);
				sendResp.put("reason", 0);
				ConnectionManager.sendAuthResponse(
	    				manager, waitingSocket.getOutputStream(), waitingSocket.getInputStream(), sendResp.toString());
				AppLog.info("RMConnection", "--->confirmConnected sendAuthResp <----");
				Thread.sleep(200);
	    		PacketHeader authConfirm = 
		    		ConnectionManager.getConnectedConfirm(manager, waitingSocket.getInputStream());
	    	  	if( authConfirm != null ){			    		
	    	  		authConfirm.reset();
	    	  		boolean isSuccess = authConfirm.readInt() == 1;
	    	  		if (isSuccess) {
	    	  			return true;
	    	  		}
	    	  	}
			}catch(Exception e){
				e.printStackTrace(System.err);
			}
	    }
	    return false;
  }
  /**
   * Keeps an existing server. A bind failure or an unknown network type leaves the field null,
   * which the loop reads as failure.
   */
  private void createServerSocket() {
    if (serverSocket == null) {
	  try {
		  if (networkType == 0){
	        serverSocket = new ServerConnection(new ServerSocket(ServiceConfig.getControlPort()));
		  }
		  else if (networkType == 1)
			  serverSocket = new ServerConnection(new BluetoothServer(
					  ServiceConfig.getServiceUuid(),
					  ServiceConfig.getFirstUuidName()));
		  else
			  AppLog.info("RMConnection", "NetworkType error : " +ScreenShareService.getNetworkStatus());
      } catch (Exception e) {
	  	     serverSocket = null;
	         e.printStackTrace(System.err);
      } 
    }
  }

  public void closeServerSocket() {
    synchronized (socketLock) {
      if (serverSocket != null) {
        try {
          serverSocket.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        // Cleared even when close threw, so the next iteration always builds a new server.
        serverSocket = null;

        System.gc();
        System.gc();
        System.gc();
      }
    }
  }
  /**
   * Public because AuthTimeoutTask calls it from the timer's thread; the connection is forgotten
   * even if closing fails.
   */
  public void closeAcceptedSocket() {
    synchronized (socketLock) {
      if (waitingSocket != null) {
        try {
          waitingSocket.closeQuietly();
        } catch (Exception e) {
          e.printStackTrace(System.err);
        }
        waitingSocket = null;

        System.gc();
        System.gc();
        System.gc();

      }
    }
  }
  /**
   * True from the start of a request read until resetAuthFlag clears it, including while a
   * connection is parked for confirmation.
   */
  public boolean isAuthInProgress() {
    return authInProgress;
  }

  /**
   * Clears running, updates the manager's auth state, closes both sockets and interrupts the
   * thread so a timed wait on waitLock throws and the loop exits at its next check.
   */
  public void stopThread() {
    try {
        AppLog.info("RMConnection", "Stop AuthServer Thread");
        running = false;
		ConnectionManager.setAuthState(manager, true, false);
		closeServerSocket();
    	closeAcceptedSocket();
    	
        if( !isInterrupted() ){
        	interrupt();
        }
        
    } catch (Exception e) {

      e.printStackTrace(System.err);
    }
  }
  /**
   * Cuts short a back-off wait so the loop rechecks its conditions now; it has no effect while the
   * thread is blocked in accept.
   */
  public void wakeUp() {
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
  }

  @Override
  public void run() {
    listenForAuth();
  }
}
