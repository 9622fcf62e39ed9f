/*
 * Pumps bytes from one connection's socket to the manager's control thread, which frames them for
 * the peer, until the stream ends or fails, then queues a disconnect for the same id. While the
 * control queue is backlogged it pauses instead of reading, so unread data waits in the socket.
 */
package com.galvalia.screenshare.premium.util;

import java.io.IOException;
import java.io.InputStream;

class ConnectionReader extends Thread {
    private final Connection connection;
    final TransitManager owner;
    final byte[] readBuffer;

    ConnectionReader(TransitManager owner, Connection connection) {
        this.owner = owner;
        this.connection = connection;
        // Channel type -1, which ServerThread gives to sockets accepted on port 6311, gets the
        // smaller buffer; other channels read up to 65513 bytes, the most setPayload accepts for
        // one packet.
        if (connection.channelType == -1)
        {
            this.readBuffer = new byte[10217];
        } else
        {
            this.readBuffer = new byte[65513];
        }
    }

    public void run() {
        InputStream inputStream;
        try {
            inputStream = this.connection.socket.getInputStream();
            
            while (true) {
                // An interrupted sleep falls through to a read instead of rechecking the backlog.
                if (this.owner.controlThread != null && this.owner.controlThread.isBacklogged()) {
                    try {
                        sleep(500L);
                        continue;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
    			// -1 on end of stream
                int rc = inputStream.read(this.readBuffer);
    
                // The stream was closed
                if (rc < 0)
                	break;

                // process the data we received through this Connection
                if (this.owner.controlThread != null)
                    this.owner.controlThread.queueData(
                        this.connection.connectionId,
                        this.connection.channelType,
                        this.readBuffer,
                        0,
                        rc);
            }
        } catch (IOException e) {
            // the disconnect below is queued either way
        }

        // tell the other end to close the connection
        if (this.owner.controlThread != null) {
            // Runs after end of stream and after an IOException alike; nothing is queued once the
            // manager has no control thread, as after stop.
            this.owner.controlThread.queueDisconnect(this.connection.connectionId,
            		this.connection.channelType);
        }

    }
}
