/*
 * Serialises packets bound for the peer: socket readers and the manager add connect, data and
 * close packets to a FIFO under this object's monitor, and run sends them one at a time through
 * the active listener. Each frame is the marker text, the id, length and extra fields, any
 * payload, then the negated id as a trailer, the layout TransitManager.parseStream checks. A
 * packet that is not yet sent goes back to the head, so queue order is kept.
 */
package com.galvalia.screenshare.premium.util;

import java.util.ArrayList;

class ControlThread extends Thread {
    private boolean stopped;
    final TransitManager manager;
    final String tag;
    private int bytesSent;
    private ArrayList queue;

    ControlThread(TransitManager manager) {
        this.manager = manager;
        this.tag = "";
        this.queue = new ArrayList();
        this.bytesSent = 0;
        this.stopped = false;
    }

    /**
     * Queues a header-only packet with length -1, the connect code, and wakes run.
     */
    public synchronized void queueCommand(int connectionId, int channelType) {
        Packet packet = ItemPool.getInstance().obtain(0);
        packet.setHeader(connectionId, -1, channelType);
        this.queue.add(packet);
        notify();
    }

    /**
     * The packet goes back ahead of everything queued after it; no notify is needed because only
     * run calls this.
     */
    public synchronized void requeueFirst(Packet packet) {
        this.queue.add(0, packet);
    }

    /**
     * Reads the size without the monitor; ConnectionReader holds off reading while 55 or more
     * packets wait.
     */
    public boolean isBacklogged() {
        if (this.queue.size() < 55) {
            return false;
        }
        return true;
    }

    public synchronized boolean queueData(int connectionId, int channelType, byte[] buffer, int offset, int count) {
        int amount;
        while (count > 0) {
            // Splits data into packets of at most 65513 bytes, so 100000 bytes become 65513 and
            // 34487. A zero count queues nothing and returns true; if a chunk is rejected, false
            // is returned and earlier chunks stay queued.
            amount = Math.min(count, 65513);
            Packet packet = ItemPool.getInstance().obtain(amount);
            if (packet.setPayload(connectionId, channelType, buffer, offset, amount) == false) {
                return false;
            }
            this.queue.add(packet);
            offset += amount;
            count -= amount;
        }
        notify();
        return true;
    }

    public synchronized Packet takeNext() {
        Packet packet = null;
        if (this.queue.isEmpty() == false)
        {
            packet = (Packet) this.queue.remove(0);
        }
        return packet;
    }

    public synchronized void queueDisconnect(int connectionId, int channelType) {
        Packet packet = ItemPool.getInstance().obtain(0);
        packet.setHeader(connectionId, -2, channelType);
        queue.add(packet);
        notify();
    }

    public synchronized void shutdown() {
        this.stopped = true;
        this.queue.clear();
        notifyAll();
    }

    @Override
    public void run() {
        while (this.stopped == false) {
        	// wait until the queue has something
            synchronized (this) {
                // Waiting in a loop keeps a spurious wake-up or an interrupt from passing an empty
                // queue; shutdown's notifyAll ends it.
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
                if (this.manager.activeListener != null) {
                    // A packet the listener cannot take right now is dropped and returned to the
                    // pool, not retried.
                    if (!this.manager.activeListener.checkAvailable()) {
                        ItemPool.getInstance().release(packet);
                        continue;
                    }
                    this.manager.activeListener.appendData("<_!Ts$>".getBytes());
                    this.manager.activeListener.appendData(ByteUtils.toBytes(packet.connectionId));
                    this.manager.activeListener.appendData(ByteUtils.toBytes(packet.length));
                    this.manager.activeListener.appendData(ByteUtils.toBytes(packet.extra));
                    if (packet.length > 0) {
                        this.manager.activeListener.appendData(packet.getPayloadBytes(),0, packet.length);
                    }
                    this.manager.activeListener.appendData(ByteUtils.toBytes(-packet.connectionId));
                    
                    // Packets whose extra field, the channel type, is -1 pass 2 to
                    // sendBufferedData and all others pass 1.
                    int rc = this.manager.activeListener.sendBufferedData(packet.extra == -1
                            ? 2
                            : 1);
                    switch (rc) {
                    case -4:
                    case 0: {
                    	// not sent yet: put the packet back in front and retry later
                        requeueFirst(packet);
                        try {
                            sleep(500L);
                        } catch (InterruptedException e) {
                            android.util.Log.e(this.tag, "thread sleep exception");
                        }
                        continue;
                    }
                    
                    // Only a confirmed send counts toward bytesSent, and only then does a sent
                    // close packet also close the local socket.
                    case 1: {
                        this.bytesSent += packet.getWireSize();
                        if (packet.isCloseCommand()) {
                            this.manager.closeConnection(packet.connectionId);
                        }
                        break;
                    }
                    default: {
                        this.manager.closeConnection(packet.connectionId);
                    }
                    }
                } else
                {
                    this.manager.closeConnection(packet.connectionId);
                }
                ItemPool.getInstance().release(packet);
            }
        }
    }
}
