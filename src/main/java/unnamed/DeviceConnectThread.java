/*
 * Connects to one device on a dedicated thread and reports outcomes through ScreenShareService
 * result messages. run holds the manager's connectLock, arms a 60 s timeout timer and calls
 * connectWithRetry, which repeats doConnect while it asks for a retry, with a 5 s pause between
 * calls. doConnect opens a Connection through ConnectionManager, sends an auth request, reads a
 * JSON reply and branches on its result field. On acceptance the socket is handed to the manager's
 * connector, and this thread stops owning it. cancel can be called from another thread; it sets
 * the cancelled flag, closes the owned socket and interrupts the thread.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.ServiceApplication;

import java.io.IOException;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceConnectThread extends Thread {
  /**
   * True from the moment run takes connectLock until its cleanup finishes.
   */
  private boolean connecting = false;
  /**
   * Set only by cancel; connectWithRetry checks it around each pause and stops with result 4.
   */
  private boolean cancelled = false;

  private int networkType = -1;
  private DeviceInfo device = null;
  /**
   * Upper bound on doConnect calls, checked after each failed call: 3 allows three calls with two
   * pauses, while 0 or 1 allows a single call.
   */
  private int maxRetries = 0;

  /**
   * Connection this thread currently owns. It is nulled when the connector takes it or when it is
   * closed, so closeSocket does not close a connection the connector accepted.
   */
  private Connection socket = null;
  private Timer timeoutTimer = null;
  /**
   * Whole-run timeout of 60 s, counted from the start of run across all retries rather than per
   * attempt.
   */
  private int timeoutMs = 60000;

  public DeviceConnectThread(ConnectionManager manager, int networkType, DeviceInfo device, int maxRetries) {
      this.connectManager = manager;
      setName("RMConnection-ConnectThread");
      this.networkType = networkType;
      this.device = device;
      this.maxRetries = maxRetries;
    }

    /**
     * Loops on doConnect while it returns true. Example with maxRetries 2: the first call returns
     * true, 1 < 2, so the loop sleeps and attempt becomes 2; the second call returns true, 2 >= 2,
     * so result 11 is sent and the loop stops.
     */
    private void connectWithRetry(int networkType, DeviceInfo device) {
      int attempt = 1;

      while(this.doConnect(networkType, device)) {
        if(attempt >= this.maxRetries) {
          ScreenShareService.sendResultMessage(11, null);
          break;
        }

        // Checked before and after the sleep, so a cancel that arrives during the pause stops the
        // loop before the next doConnect.
        if(this.cancelled) {
          ScreenShareService.sendResultMessage(4, null);
          break;
        }

        try {
          sleep(5000L);
        } catch (InterruptedException e) {
          ScreenShareService.sendResultMessage(4, null);
          break;
        }

        if(this.cancelled) {
          ScreenShareService.sendResultMessage(4, null);
          break;
        }

        ++attempt;
      }

    }

    /**
     * Hands the owned socket to the connector under the device label. socket is nulled first, so
     * closeSocket (from cancel or from run's finally) cannot close a connection the connector now
     * holds. If connect returns false, ownership is taken back so the socket is still closed
     * later, and result 4 is sent.
     */
    private void finishConnect(DeviceInfo device, int networkType) throws IOException {
      Connection connection = this.socket;
      this.socket = null;
      boolean attached = this.connectManager.connector.connect(connection, device.getLabel(networkType));
      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, connected, rt = " + attached);
      if(attached) {
        ScreenShareService.postMessage(1, "true", device.getLabel(networkType));
      } else {
        com.galvalia.screenshare.service.AppLog.error("RMConnection", "doConnect, connected, mConnectedSocket is invalid, connect failed");
        this.socket = connection;
        ScreenShareService.sendResultMessage(4, null);
      }

    }

    /**
     * One connect attempt. It returns true only to ask for another try: when no connection could
     * be opened or no auth reply was read. All other paths return false; this includes the two
     * early refusals, which send no result message.
     */
    private boolean doConnect(int networkType, DeviceInfo device) {
      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, enter");
      String address = device.getLabel(networkType);
      // An address already awaiting confirmation, or a service that disallows new connections,
      // ends both the attempt and the retry loop at once.
      if(ScreenShareService.isWaitingConfirm(address)) {
        com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, isWaitingConfirm, stop connect");
        return false;
      } else if(!ScreenShareService.canConnect()) {
        com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, mService not allow connect to other device");
        return false;
      } else {
        // Resets the connector and closes any socket left from an earlier attempt before a new one
        // is opened.
        this.connectManager.connector.reset();
        this.closeSocket();
        String label = device.getLabel(networkType);
        this.socket = ConnectionManager.openConnection(this.connectManager, networkType, label);
        if(this.socket == null) {
          return true;
        } else {
          com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, before Connecting mSocket = " + this.socket);
          // A socket that is not connected goes to the final else branch. That branch sends 10
          // when the core manager reports the network disabled, and 13 otherwise.
          if(this.socket != null && this.socket.isConnected()) {
            com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Connecting, serviceId = " + ScreenShareService.getLocalDeviceId() + ", mService.getRemoteAddress =" + address);

            try {
              com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Send Auth Request");
              int level = device.getLevel();
              // A false return or any exception closes the socket and sends 11, with no retry.
              if(!ConnectionManager.sendAuthRequest(this.connectManager, this.socket.getOutputStream(), level, "")) {
                this.closeSocket();
                ScreenShareService.sendResultMessage(11, null);
                com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendAuth failed");
                return false;
              }
            } catch (Exception e) {
              this.closeSocket();
              ScreenShareService.sendResultMessage(11, null);
              com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Connect failed during sendAuth");
              e.printStackTrace(System.err);
              return false;
            }

            com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Receive Auth Response Begin");

            String authResp;
            // A read that throws is treated like a missing reply, so the attempt is retried.
            try {
              authResp = ConnectionManager.receiveAuthResponse(this.connectManager, this.socket.getOutputStream(), this.socket.getInputStream());
            } catch (Exception e) {
              e.printStackTrace(System.err);
              authResp = null;
            }

            com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Receive Auth Response End, authResp.result = " + authResp);
            // Retrying here leaves the socket open. The next doConnect closes it before reopening,
            // and run's finally closes it once the loop stops.
            if(authResp == null) {
              return true;
            } else {
              try {
                // The reply must be JSON with integer result and reason keys, even when reason is
                // unused; a missing key or malformed text throws JSONException and leads to 11. A
                // result outside 1 to 4 sends nothing and falls through to closing the socket.
                JSONObject response = new JSONObject(authResp);
                int result = response.getInt("result");
                int reason = response.getInt("reason");
                switch(result) {
                // Accepted at once: the address's remote-enabled flag is cleared, the auth confirm
                // is sent, and finishConnect hands the socket over. A false send gives 11; an
                // IOException from the send or from finishConnect gives 11 and resets the
                // connector.
                case 1:
                  ScreenShareService.setRemoteEnabled(false, address);
                  com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Connected To Server");

                  try {
                    com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendAuthConfirm begin");
                    boolean confirmSent = ConnectionManager.sendAuthConfirm(this.connectManager, this.socket.getOutputStream(), true);
                    if(confirmSent) {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendAuthConfirm success");
                      this.finishConnect(device, networkType);
                    } else {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendAuthConfirm failed");
                      ScreenShareService.sendResultMessage(11, null);
                    }
                  } catch (IOException e) {
                    ScreenShareService.sendResultMessage(11, null);
                    this.connectManager.connector.reset();
                    e.printStackTrace(System.err);
                  }
                  break;
                // The remote side must confirm first. The address is flagged remote-enabled,
                // result 1 is sent with "false", a waiting-confirm is sent, and the loop below
                // polls for the decision. confirmed becomes true only after the ack was sent and
                // finishConnect returned; any other exit, including an exception, clears the flag
                // and sends 11.
                case 2:
                  try {
                    com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendWaitingConfirm Begin");
                    ScreenShareService.setRemoteEnabled(true, address);
                    ScreenShareService.sendResultMessage(1, "false");
                    boolean confirmed = false;
                    if(ConnectionManager.sendWaitingConfirm(this.connectManager, this.socket.getOutputStream(), true)) {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendWaitingConfirm success, and waiting for Auth success resp");

                      // Poll until the remote side accepts or rejects the pending request
                      while(true) {
                        // cancel closes and nulls the socket from another thread; the loop stops
                        // when it sees null.
                        if(this.socket == null) {
                          com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, mConnectSocket is null, stop waiting");
                          break;
                        }

                        // Waiting continues only while the service state is 2. The state is
                        // checked again right after the read, so a state change during the read
                        // ends the wait before the reply is handled.
                        if(ScreenShareManager.getInstance().getServiceState() != 2) {
                          com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Service is not in Connecting state, stop waiting, 111");
                          break;
                        }

                        String waitResp = ConnectionManager.receiveAuthResponse(this.connectManager, this.socket.getOutputStream(), this.socket.getInputStream());
                        com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendWaitingConfirm receiveAuthResp = " + waitResp);
                        if(ScreenShareManager.getInstance().getServiceState() != 2) {
                          com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Service is not in Connecting state, stop waiting, 222");
                          break;
                        }

                        // A null reply polls again. A confirmAuthReqResult of 1 sends an ack with
                        // value 3 and finishes the connection if the ack went out; 0 keeps
                        // polling. Any other value, for example 2, ends the loop with confirmed
                        // false, so 11 is sent.
                        if(waitResp != null) {
                          int confirmResult = (new JSONObject(waitResp)).getInt("confirmAuthReqResult");
                          if(confirmResult == 1) {
                            JSONObject ack = new JSONObject();
                            ack.put("confirmAuthReqResult", 3);
                            boolean ackSent = ConnectionManager.sendAuthResponse(this.connectManager, this.socket.getOutputStream(), this.socket.getInputStream(), ack.toString());
                            if(ackSent) {
                              ScreenShareService.setRemoteEnabled(false, address);
                              this.finishConnect(device, networkType);
                              confirmed = true;
                            }
                            // The loop also ends here when the ack was not sent; confirmed then
                            // stays false.
                            break;
                          }

                          if(confirmResult != 0) {
                            break;
                          }
                        }
                      }
                    }

                    if(!confirmed) {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendWaitingConfirm failed");
                      ScreenShareService.setRemoteEnabled(false, address);
                      ScreenShareService.sendResultMessage(11, null);
                    }
                  } catch (Exception e) {
                    e.printStackTrace(System.err);
                    ScreenShareService.setRemoteEnabled(false, address);
                    ScreenShareService.sendResultMessage(11, null);
                  }
                  break;
                // Refused. Reason 1 gives 12 and reason 3 gives 14. Reasons 2 and 6, logged as
                // version mismatches, give 17 carrying the reason. Reasons 4, 5 or any other value
                // give 11.
                case 3:
                  switch(reason) {
                  case 1:
                    ScreenShareService.sendResultMessage(12, null);
                    break;
                  case 2:
                    com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Version not match, low");
                    ScreenShareService.sendResultMessage(17, 2);
                    break;
                  case 3:
                    ScreenShareService.sendResultMessage(14, null);
                    break;
                  case 4:
                    ScreenShareService.sendResultMessage(11, null);
                    break;
                  case 5:
                    ScreenShareService.sendResultMessage(11, null);
                    break;
                  case 6:
                    com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, Version not match, high");
                    ScreenShareService.sendResultMessage(17, 6);
                    break;
                  default:
                    ScreenShareService.sendResultMessage(11, null);
                  }
                  break;
                // Logged as connected to self. It sends the confirm-connected reply, resets the
                // connector and hands the socket over under the address, with the same
                // null-then-restore ownership as finishConnect. A false send gives 11; an
                // exception gives 11 and resets the connector.
                case 4:
                  com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, connected_to_self, next Time Connected To Server self");

                  try {
                    com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendConfirmConnectedResp Begin");
                    boolean respSent = ConnectionManager.sendConfirmConnected(this.connectManager, this.socket.getOutputStream());
                    if(respSent) {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendConfirmConnectedResp success");
                      this.connectManager.connector.reset();
                      Connection connection = this.socket;
                      this.socket = null;
                      boolean attached = this.connectManager.connector.connect(connection, address);
                      if(attached) {
                        ScreenShareService.postMessage(1, "true", device.getLabel(networkType));
                      } else {
                        com.galvalia.screenshare.service.AppLog.error("RMConnection", "doConnect, sendConfirmConnectedResp success, connect failed");
                        this.socket = connection;
                        ScreenShareService.sendResultMessage(4, null);
                      }
                    } else {
                      com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, sendConfirmConnectedResp failed");
                      ScreenShareService.sendResultMessage(11, null);
                    }
                  } catch (Exception e) {
                    ScreenShareService.sendResultMessage(11, null);
                    this.connectManager.connector.reset();
                    e.printStackTrace(System.err);
                  }
                }
              } catch (JSONException e) {
                ScreenShareService.sendResultMessage(11, null);
                e.printStackTrace(System.err);
              } catch (Exception e) {
                ScreenShareService.sendResultMessage(11, null);
                e.printStackTrace(System.err);
              }
            }
          } else {
            com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, enter connect failed");
            boolean networkEnabled = ServiceApplication.HelperInstance.coreManager.isNetworkEnable();
            if(!networkEnabled) {
              com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, netWork is disable");
              ScreenShareService.sendResultMessage(10, null);
            } else {
              com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, connect failed");
              ScreenShareService.sendResultMessage(13, null);
            }
          }

          // After a handoff socket is null here, so only an unused or taken-back connection is
          // closed.
          this.closeSocket();
          com.galvalia.screenshare.service.AppLog.info("RMConnection", "doConnect, leave");
          return false;
        }
      }
    }

    /**
     * Synchronized on this object, so the check, close and null run as one step among synchronized
     * callers such as cancel. Returns true only when a socket existed and closeQuietly did not
     * throw; after a throw socket keeps its value and false is returned.
     */
    private synchronized boolean closeSocket() {
      com.galvalia.screenshare.service.AppLog.info("RMConnection", "ConnectThread, closeConnectSocket(), mConnectSocket = " + this.socket);

      try {
        if(this.socket != null) {
          this.socket.closeQuietly();
          this.socket = null;
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }

      return false;
    }

    public boolean isConnecting() {
      return this.connecting;
    }

    /**
     * Marks the thread cancelled and the manager's connectFinished, closes the owned socket so the
     * confirm wait loop sees null, and interrupts the thread so a retry pause ends. Returns
     * whether a socket was actually closed.
     */
    public boolean cancel() {
      this.cancelled = true;
      this.connectManager.connectFinished = true;
      boolean closed = this.closeSocket();
      if(!this.isInterrupted()) {
        this.interrupt();
      }

      return closed;
    }

    public void run() {
      com.galvalia.screenshare.service.AppLog.info("RMConnection", "ConnectThread, in Thread, start");
      // Holding connectLock for the whole run keeps a second DeviceConnectThread on the same manager
      // from connecting at the same time.
      synchronized(this.connectManager.connectLock) {
        this.connecting = true;
        // One timer per run. ConnectTimeoutTask fires once after timeoutMs, even in the middle of
        // retries.
        this.timeoutTimer = new Timer("RMConnection-ConnectThread-TimeoutTimer");
        this.timeoutTimer.schedule(new ConnectTimeoutTask(this), this.timeoutMs);

        try {
          com.galvalia.screenshare.service.AppLog.info("RMConnection", "ConnectThread, in Thread, before doConnect");
          this.connectWithRetry(this.networkType, this.device);
          com.galvalia.screenshare.service.AppLog.info("RMConnection", "ConnectThread, in Thread, after doConnect");
        } catch (Exception e) {
          ScreenShareService.sendResultMessage(11, null);
          e.printStackTrace(System.err);
        } finally {
          this.closeSocket();
        }

        // Cleanup stays inside the lock. A thread waiting on connectLock therefore starts only
        // after connectFinished is set, the manager's connectThread is cleared and this run's
        // timer is cancelled.
        this.connectManager.connectFinished = true;
        this.connectManager.connectThread = null;
        this.timeoutTimer.cancel();
        this.timeoutTimer = null;
        this.connecting = false;
      }

      com.galvalia.screenshare.service.AppLog.info("RMConnection", "ConnectThread, in Thread, end");
    }

    /**
     * Manager shared with ConnectTimeoutTask; it supplies the connector, connectLock,
     * connectFinished and the connectThread slot.
     */
    final ConnectionManager connectManager;
  }
