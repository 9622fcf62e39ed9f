/*
 * One unit of the tunnel protocol: a connection id, an extra field that carries the channel type,
 * and a length that is either a payload size from 1 to 65513 or a control code, -1 for connect and
 * -2 for close.
 */
package com.galvalia.screenshare.premium.util;

import java.nio.ByteBuffer;

public class Packet {
    private boolean finished;
    private ByteBuffer payload;
    public int connectionId;
    public int extra;
    public int length;

    public Packet() {
        this.finished = false;
    }

    public int getWireSize() {
        // 23 matches the 7 marker bytes plus the four 4-byte fields parseStream reads, so 100
        // payload bytes take 123.
        return this.length + 23;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isControlCode(int length) {
        return length == -1 || length == -2;
    }

    public synchronized boolean setHeader(int connectionId, int length, int extra) {
        if (isControlCode(length)) {
            this.connectionId = connectionId;
            this.length = length;
            this.payload = null;
            this.extra = extra;
            return true;
        }
        return false;
    }

    /**
     * Normalises the range first: a negative offset becomes 0, a negative count means the rest of
     * the buffer, and an overrun is clipped, so offset 90 and count 20 in a 100-byte buffer copy
     * 10 bytes.
     */
    public synchronized boolean setPayload(int connectionId, int extra, byte[] buffer, int offset, int count) {
        if (count == 0)
        {
            return false;
        }
        if (offset > buffer.length) {
            return false;
        }
        if (offset < 0) {
            offset = 0;
        }
        if (count < 0)
        {
            count = buffer.length - offset;
        }
        if (count + offset > buffer.length)
        {
            count = buffer.length - offset;
        }
        if (count > 65513)
        {
            return false;
        }
        if (count <= 0)
        {
            return false;
        }
        this.connectionId = connectionId;
        this.length = count;
        if (this.payload == null || this.payload.capacity() < count) {
            this.payload = ByteBuffer.allocate(count);
        } else {
            this.payload.clear();
        }
        this.payload.put(buffer, offset, count);
        this.extra = extra;
        return true;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void recycle() {
    }

    public boolean hasPayload() {
        return this.length > 0;
    }

    public boolean isCloseCommand() {
        return this.length == -2;
    }

    public boolean isConnectCommand() {
        return this.length == -1;
    }

    public synchronized void releasePayload() {
        this.payload = null;
    }

    /**
     * The backing array can be longer than length after reuse, so callers read only length bytes;
     * control packets have no buffer.
     */
    public synchronized byte[] getPayloadBytes() {
        return this.payload.array();
    }

    public synchronized void prepareRead() {
        this.payload.flip();
    }
}
