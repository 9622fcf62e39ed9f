/*
 * Applies packets decoded from the peer stream on one thread, in the order
 * TransitManager.parseStream enqueued them. Ids of -500 or less go to the manager's listener as
 * special commands. For other ids, payload bytes are written to that connection's socket, a
 * connect packet opens a socket to the manager's proxy host and port and starts a ConnectionReader
 * on it, and a close packet closes the connection. Each packet is returned to ItemPool once,
 * whichever branch handles it.
 */
package com.galvalia.screenshare.premium.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

class OutboundThread extends Thread {
    private boolean stopped;
    final TransitManager manager;
    final String tag;
    private ArrayList queue;

    OutboundThread(TransitManager manager) {
        this.manager = manager;
        this.tag = "";
        this.queue = new ArrayList();
        this.stopped = false;
    }
    
    public synchronized Packet takeNext() {
        Packet packet = null;
        if (this.queue.isEmpty() == false) {
            packet = (Packet) this.queue.remove(0);
        }
        return packet;
    }

    /**
     * Appends at the tail and wakes run, which takes packets from the head.
     */
    public synchronized void enqueue(int connectionId, Packet packet) {
        this.queue.add(packet);
        notify();
    }

    public synchronized void shutdown() {
        this.stopped = true;
        this.queue.clear();
        notifyAll();
    }

    @Override
    public void run() {
        while (!this.stopped) {
            synchronized (this) {
                while (this.queue.isEmpty() && !this.stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        android.util.Log.e(this.tag, "thread wait exception");
                    }
                }
            }
            Packet packet = takeNext();
            if (packet != null) {
                // -500 itself counts as a special command and -499 as a connection id. The packet
                // is released right after dispatch, so the listener must not keep it.
                if (packet.connectionId <= -500) {
                    this.manager.dispatchPacket(packet);
                    ItemPool.getInstance().release(packet);
                } else {
                    Connection connection;
                    // Becomes false once a branch has already released the packet, so the release
                    // at the bottom does not return it to the pool a second time.
                    boolean keepRunning = true;
                    if (keepRunning && packet.hasPayload()) {
                        connection = (Connection) this.manager.connections.get(packet.connectionId);
                        
                        // Data for an id with no registered connection, such as one already
                        // closed, is dropped.
                        if (connection == null) {
                            keepRunning = false;
                            ItemPool.getInstance().release(packet);
                        }

                        if (keepRunning) {
                            // Write the packet's payload to the connection's socket
                            OutputStream output;
                            try {
                                output = connection.socket.getOutputStream();
                                if (!connection.socket.isOutputShutdown()) {
                                    ByteUtils.writeBytes(
                                            output,
                                            packet.getPayloadBytes(),
                                            0,
                                            packet.length,
                                            false);
                                }
                            } catch (IOException e) {
                                // A failed write asks the peer to close its side; the control
                                // thread closes the local socket once that close frame has been
                                // sent.
                                if (this.manager.controlThread != null)
                                    this.manager.controlThread.queueDisconnect(
                                            packet.connectionId,
                                            connection.channelType);
                            }
                        }
                        
                   } else if (keepRunning && packet.isConnectCommand()) {
                       // Open a socket to the proxy for this connection id
                        Socket proxySocket = null;
                        try {
                            // Connects to the target recorded by startClient; either failure
                            // reports a disconnect for the peer's id, with the packet's extra
                            // field as channel type.
                            proxySocket = new Socket(this.manager.proxyHost, this.manager.proxyPort);
                        } catch (UnknownHostException e) {
                            android.util.Log.e(this.tag, "Unknown Host Exception");
                            if (this.manager.controlThread != null)
                                this.manager.controlThread.queueDisconnect(packet.connectionId, packet.extra);
                            ItemPool.getInstance().release(packet);
                            keepRunning = false;
                        } catch (IOException e) {
                            if (this.manager.controlThread != null)
                                this.manager.controlThread.queueDisconnect(packet.connectionId, packet.extra);
                            ItemPool.getInstance().release(packet);
                            keepRunning = false;
                        }

                        if (keepRunning) {
                            // Registers the socket under the peer's id rather than a new local
                            // one, so frames the reader sends back carry the id the peer expects.
                            connection = this.manager.addConnectionWithId(proxySocket, packet.connectionId, packet.extra);
                            ConnectionReader connectionReader = new ConnectionReader(this.manager, connection);
                            connectionReader.start();
                        }
                    } else if (keepRunning && packet.isCloseCommand()) {
                        this.manager.closeConnection(packet.connectionId);
                    }
                    if (keepRunning)
                        ItemPool.getInstance().release(packet);
                }
            }
        }
    }
}
