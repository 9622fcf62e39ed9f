/*
 * Multiplexes many TCP connections over one stream carried by a ScreenShareClient. In server mode
 * it listens on ports 6311 and 6320, gives each accepted socket a local id, and ControlThread
 * frames its bytes for the peer; in client mode frames decoded by parseStream reach
 * OutboundThread, which opens matching sockets to a proxy. Ids of -500 and below are reserved for
 * special commands handled by the listener. startServer or startClient must be called from the
 * idle state, and stop shuts every thread down, closes all sockets and returns to idle.
 */
package com.galvalia.screenshare.premium.util;

import com.galvalia.screenshare.client.ScreenShareClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TransitManager {

    public static int STATE_IDLE = 0;
    public static int STATE_CLIENT = 4;
    public static int STATE_SERVER = 5;
    String proxyHost;
    int proxyPort;
    ControlThread controlThread;
    /**
     * Carries frames to the peer; ControlThread sends through it, while listener receives
     * notifications and special command packets.
     */
    ScreenShareClient activeListener;
    /**
     * Maps a connection id to its Connection; entries are added and removed by the synchronized
     * methods here.
     */
    HashMap connections;
    final ReentrantLock lock = new ReentrantLock();
    final Condition stateChanged = lock.newCondition();
    /**
     * Source of local ids: incremented before use, so the first id is 1, and stop does not reset
     * it.
     */
    private int connectionCount = 0;
    private ServerThread localServerThread;
    private ServerThread serverThread;
    private OutboundThread outboundThread;
    private ScreenShareClient listener;
    private int state;

    /**
     * Holds one payload of up to 65513 bytes during parseStream; its first byte also serves as
     * scratch space while the marker is scanned.
     */
    private final byte[] readBuffer = new byte[65536];
    /**
     * Scratch space for each 4-byte header field and the trailer.
     */
    private final byte[] headerBuffer = new byte[4];

    public TransitManager(ScreenShareClient listener) {
        this.connections = new HashMap();
        this.activeListener = null;
        this.state = STATE_IDLE;
        this.listener = listener;
    }

    void notifyListener(int type, int wasClean, String message)
    {
        if (listener != null)
            listener.notifyMessage(type, wasClean, message);
    }

    public synchronized int getState() {
        return this.state;
    }

    /**
     * Gives the socket the next id, 1, 2, 3 and so on, and registers it under that id.
     */
    public synchronized Connection addConnection(Socket socket, int channelType) {
        this.connectionCount++;
        Connection connection = new Connection(this);
        connection.socket = socket;
        connection.connectionId = this.connectionCount;
        connection.channelType = channelType;
        this.connections.put(this.connectionCount, connection);
        return connection;
    }

    /**
     * Keys the entry by the peer's id; an existing entry under that id is replaced in the map
     * without its socket being closed.
     */
    public synchronized Connection addConnectionWithId(Socket socket, int connectionId, int channelType) {
        Connection connection = new Connection(this);
        connection.socket = socket;
        connection.connectionId = connectionId;
        connection.channelType = channelType;
        this.connections.put(connectionId, connection);
        return connection;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized boolean sendSpecialCommand(int connectionId, int channelType)
    {
        // Ids above -500 throw, so -500 is accepted and -499 is not; false means no session is
        // running.
        if (connectionId > -500)
            throw new IllegalArgumentException(
            "invalid Transit Special Command id " + connectionId
            + " - larger than -500");

        if (controlThread == null)
            return false;
        // Sends a header-only packet with the connect code, this id and this channel type.
        controlThread.queueCommand(connectionId, channelType);
        return true;
    }

    public synchronized boolean sendSpecialData(int connectionId, int channelType, byte[] buffer, int offset, int count)
    {
        if (connectionId > -500)
            throw new IllegalArgumentException(
            "invalid Transit Special Command id " + connectionId
            + " - larger than -500");

        if (controlThread == null)
            return false;
        // False when no session is running or ControlThread.queueData rejects a chunk.
        return controlThread.queueData(connectionId, channelType, buffer, offset, count);
    }

    public synchronized boolean startServer(ScreenShareClient active) {
        // Any state but idle refuses without changes; stop must run first to switch modes.
        if (getState() != STATE_IDLE)
            return false;

        setState(STATE_SERVER);
        activeListener = active;

        // Clears leftovers from an earlier session before new threads start, so old packets or
        // sockets do not mix into the new one.
        if (outboundThread != null) {
            outboundThread.shutdown();
            outboundThread = null;
        }
        if (controlThread != null) {
            controlThread.shutdown();
            controlThread = null;
        }
        closeAllConnections();

        // Sockets accepted on 6311 get channel type -1 and those on 6320 get 0.
        if (localServerThread == null) {
            localServerThread = new ServerThread(this, 6311);
            localServerThread.start();
        }
        if (serverThread == null) {
            serverThread = new ServerThread(this, 6320);
            serverThread.start();
        }
        if (outboundThread == null) {
            outboundThread = new OutboundThread(this);
            outboundThread.start();
        }
        if (controlThread == null) {
            controlThread = new ControlThread(this);
            controlThread.start();
        }
        return true;
    }

    public synchronized boolean startClient(ScreenShareClient active, String proxyHost, int proxyPort) {
        if (getState() != STATE_IDLE)
            return false;

        setState(STATE_CLIENT);
        activeListener = active;
        // OutboundThread connects to this target for each connect packet from the peer; no port is
        // listened on in this mode.
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;

        if (outboundThread != null) {
            outboundThread.shutdown();
            outboundThread = null;
        }
        if (controlThread != null) {
            controlThread.shutdown();
            controlThread = null;
        }
        closeAllConnections();

        if (outboundThread == null) {
            outboundThread = new OutboundThread(this);
            outboundThread.start();
        }
        if (controlThread == null) {
            controlThread = new ControlThread(this);
            controlThread.start();
        }
        return true;
    }

    /**
     * Only ids -500 and below reach the listener; OutboundThread returns the packet to the pool
     * right after this call.
     */
    protected boolean dispatchPacket(Packet packet)
    {
        if (packet.connectionId > -500)
            return false;
        if (listener == null)
            return false;
        return listener.handleCommandPacket(packet);
    }

    /**
     * Decodes the first frame in data and hands the packet to OutboundThread; bytes before the
     * marker are skipped and bytes after the frame are ignored. Returns false when the data runs
     * out, the length is 0, below -2 or above 65513, or the trailer is not the negated id.
     * Example: a connect for id 3 on channel 0 is the marker followed by 3, -1, 0 and -3 as 4-byte
     * ints. Synchronized because readBuffer and headerBuffer are shared between calls.
     */
    public synchronized boolean parseStream(byte[] data) {

        int matched;
        int val;
        ByteArrayInputStream stream;
        int offset;
        int count;
        
        stream = new ByteArrayInputStream(data);
        matched = 0;
        while (true) {
            val = stream.read(this.readBuffer, 0, 1);
            if (val < 0)
            {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }

            // On a mismatch the count restarts at 0, so a partial marker followed by other bytes
            // is thrown away.
            if (this.readBuffer[0] != "<_!Ts$>".charAt(matched)) {
                matched = 0;
            } else {
                matched++;
                if (matched >= "<_!Ts$>".length())
                    break;
            }
        }

        val = stream.read(this.headerBuffer, 0, 4);
        if (val < 0) {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e("", "stream close exception");
            }
            return false;
        }
        int connectionId = ByteUtils.toInt(this.headerBuffer);
        val = stream.read(this.headerBuffer, 0, 4);
        if (val < 0) {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e("", "stream close exception");
            }
            return false;
        }
        int length = ByteUtils.toInt(this.headerBuffer);
        val = stream.read(this.headerBuffer, 0, 4);
        if (val < 0) {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e("", "stream close exception");
            }
            return false;
        }
        int extra = ByteUtils.toInt(this.headerBuffer);
        // Data, close and connect frames all end with the trailer; only data frames carry payload
        // bytes before it.
        if (length > 0) {
            if (length > 65513) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }

            offset = 0;

            // A read can return fewer bytes than asked, so it repeats until the payload is
            // complete.
            while (offset < length) {
                count = stream.read(this.readBuffer, offset, length - offset);
                if (count < 0) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        android.util.Log.e("", "stream close exception");
                    }
                    return false;
                }
                offset += count;
            }
            val = stream.read(this.headerBuffer, 0, 4);
            if (val < 0) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            if (ByteUtils.toInt(this.headerBuffer) != -connectionId) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            Packet packet = ItemPool.getInstance().obtain(length);
            // setPayload copies out of readBuffer, so the next call can reuse the buffer.
            packet.setPayload(connectionId, extra, this.readBuffer, 0, length);
            if (this.outboundThread != null)
            {
                this.outboundThread.enqueue(connectionId, packet);
            }
        } else if (length == -2) {
            val = stream.read(this.headerBuffer, 0, 4);
            if (val < 0) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            if (ByteUtils.toInt(this.headerBuffer) != -connectionId) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            Packet packet = ItemPool.getInstance().obtain(0);
            packet.setHeader(connectionId, length, extra);
            packet.recycle();
            if (this.outboundThread != null)
            {
                this.outboundThread.enqueue(connectionId, packet);
            }
        } else if (length == -1) {
            val = stream.read(this.headerBuffer, 0, 4);
            if (val < 0) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            if (ByteUtils.toInt(this.headerBuffer) != -connectionId) {
                try {
                    stream.close();
                } catch (IOException e) {
                    android.util.Log.e("", "stream close exception");
                }
                return false;
            }
            Packet packet = ItemPool.getInstance().obtain(0);
            packet.setHeader(connectionId, length, extra);
            packet.recycle();
            if (this.outboundThread != null)
            {
                this.outboundThread.enqueue(connectionId, packet);
            }
        } else {
            try {
                stream.close();
            } catch (IOException e) {
                android.util.Log.e("", "stream close exception");
            }
            return false;
        }
        try {
            stream.close();
        } catch (IOException e) {
            android.util.Log.e("", "stream close exception");
        }
        return true;
    }

    public synchronized void stop() {
        // State goes idle first so the next start is accepted, and each thread reference is
        // cleared so that start creates fresh threads.
        setState(STATE_IDLE);

        if (localServerThread != null) {
            localServerThread.shutdown();
            localServerThread = null;
        }
        if (serverThread != null) {
            serverThread.shutdown();
            serverThread = null;
        }
        if (outboundThread != null) {
            outboundThread.shutdown();
            outboundThread = null;
        }
        if (controlThread != null) {
            controlThread.shutdown();
            controlThread = null;
        }
        // Closing the sockets ends each ConnectionReader; with controlThread already null they
        // queue no disconnect.
        closeAllConnections();
    }

    /**
     * Removes the entry before closing, so a repeated or unknown id does nothing. Closing the
     * socket ends its ConnectionReader, which then queues a disconnect if the control thread still
     * runs.
     */
    public synchronized void closeConnection(int connectionId) {
        Connection connection = (Connection) this.connections.remove(connectionId);
        if (connection != null) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                android.util.Log.e("", "socket close() failed", e);
            }
        }
    }

    /**
     * Same -500 rule as the other special sends; queues a close frame, and false means no session
     * is running.
     */
    public synchronized boolean sendDisconnect(int connectionId, int channelType)
    {
        if (connectionId > -500)
            throw new IllegalArgumentException(
            "invalid Transit Special Command id " + connectionId
            + " - larger than -500");

        if (controlThread == null) {
            return false;
        }
        controlThread.queueDisconnect(connectionId, channelType);
        return true;
    }

    /**
     * Closes every socket, logging any failure and going on with the rest, then empties the map.
     */
    public synchronized void closeAllConnections() {
        for (Map.Entry<Integer, Connection> entry : ((Set<Map.Entry<Integer, Connection>>) this.connections.entrySet()))
        {
            Connection connection = entry.getValue();
            if (connection != null) {
                try {
                    connection.socket.close();
                } catch (IOException e) {
                    android.util.Log.e("", "socket close() failed", e);
                }
            }
        }
        this.connections.clear();
    }
}
