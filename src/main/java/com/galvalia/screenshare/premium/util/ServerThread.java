/*
 * Listens on one local TCP port for the manager and turns each accepted socket into a tunnelled
 * connection. run retries binding every second until it succeeds or a stop is requested, then
 * accepts in a loop: each socket is registered with the manager, announced to the peer with a
 * connect packet and read by its own ConnectionReader. When the loop ends it closes its sockets
 * and tells the listener the server quit.
 */
package com.galvalia.screenshare.premium.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class ServerThread extends Thread {
    /**
     * Volatile because shutdown closes it from another thread to break a blocked accept.
     */
    private volatile ServerSocket serverSocket;
    private int port;
    final TransitManager owner;
    private final String tag;
    private volatile boolean stopRequested;
    private boolean paused;

    public ServerThread(TransitManager owner, int port) {
        this.owner = owner;
        this.tag = "";
        this.stopRequested = false;
        this.paused = false;
        this.port = port;
    }

    /**
     * Closing the server socket makes a blocked accept throw, so run sees the stop flag without
     * waiting for another client.
     */
    public synchronized void shutdown() {
        this.stopRequested = true;
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                android.util.Log.e(this.tag, "socket close exception");
            }
        }
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    @Override
    public void run() {
        // A failed bind, for instance on a port already in use, is logged and retried after one
        // second.
        while (this.stopRequested == false) {
            try {
                this.serverSocket = new ServerSocket(this.port);
            } catch (IOException e) {
                android.util.Log.e(this.tag, "serverSocket create() failed", e);
                if (this.serverSocket != null) {
                    try {
                        this.serverSocket.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    this.serverSocket = null;
                }
                try {
                    sleep(1000L);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();

                }
                continue;
            }
            if (this.serverSocket != null)
            {
                break;
            }
            android.util.Log.e(this.tag, "socket fatal error.");
            try {
                sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Socket connectionSocket = null;
        while (!this.stopRequested) {
            try {
                connectionSocket = this.serverSocket.accept();
                // While paused, accepted sockets are neither registered nor read.
                if (isPaused() == false) {
                    // Port 6311 gives channel type -1 and any other port 0; the connect packet
                    // carries the same value so both ends agree.
                    Connection connection = this.owner.addConnection(connectionSocket, (this.port == 6311) ? -1 : 0);
                    if (this.owner.controlThread != null)
                        this.owner.controlThread.queueCommand(connection.connectionId, (this.port == 6311) ? -1 : 0);
                    ConnectionReader connectionReader = new ConnectionReader(this.owner, connection);
                    connectionReader.start();
                }
            } catch (IOException e) {
                android.util.Log.e(this.tag, "*** Error 1: " + e.getMessage());
                // After a stop the accept failure is expected, so the 3-second back-off is skipped
                // and the loop exits.
                if (!this.stopRequested) {
                    try {
                        sleep(3000L);
                    } catch (InterruptedException e2) {
                        android.util.Log.e(this.tag, "thread sleep exception");
                    }
                }
            }
        }
        // Only the most recently accepted socket is held here; TransitManager.stop closes the
        // registered ones.
        if (connectionSocket != null) {
            try {
                connectionSocket.close();
            } catch (IOException e) {
                android.util.Log.e(this.tag, "socket close exception");
            }
        }
        if (this.serverSocket != null) {
            try {
                this.serverSocket.close();
            } catch (IOException e) {
                android.util.Log.e(this.tag, "socket close exception");
            }
        }
        this.serverSocket = null;
        // wasClean is 1 when the stop was requested
        this.owner.notifyListener(3, stopRequested ? 1 : 0, "Local wifi server quit." );
    }
}
