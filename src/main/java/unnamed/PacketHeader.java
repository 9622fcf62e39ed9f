/*
 * Builds and reads framed packets in an RMBuffer. A frame is a 12-byte header (the HEADER_OUT
 * marker, then the type and payload length), then the payload, then the HEADER_IN trailer. A
 * writer calls setHeader, writes the payload through the write methods and ends with finishHeader.
 * reset moves to the first payload byte, after which the read methods return payload fields.
 * isKnownId and idName map type numbers to validity and a debug name.
 */
package unnamed;

public class PacketHeader {
    public static final byte[] HEADER_OUT = {' ', 'j', 'x', 'c'};
    /**
     * The trailer marker is the header marker's bytes in reverse order.
     */
    public static final byte[] HEADER_IN  = {'c', 'x', 'j', ' '};

    public int type;
    public int sequence = 0;
    /**
     * sequence and compressed are never written into the buffer here; they travel only as fields,
     * which copyFrom copies across.
     */
    public boolean compressed = false;
    public RMBuffer buffer;

    private int length;
    private byte[] scratchA = new byte[4];
    private byte[] scratchB = new byte[4];

    public PacketHeader() {
        buffer = new RMBuffer();
    }

    /**
     * Accepts 1 to 8 and 10 to 27, so 9 and anything outside are rejected.
     */
    public static boolean isKnownId(int id) {
        switch (id) {
            case 1: return true;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return true;
            case 6: return true;
            case 7: return true;
            case 8: return true;
            case 10: return true;
            case 11: return true;
            case 12: return true;
            case 13: return true;
            case 14: return true;
            case 15: return true;
            case 16: return true;
            case 17: return true;
            case 18: return true;
            case 19: return true;
            case 20: return true;
            case 21: return true;
            case 22: return true;
            case 23: return true;
            case 25: return true;
            case 24: return true;
            case 26: return true;
            case 27: return true;
            default: return false;
        }
    }

    /**
     * Covers the same ids as isKnownId and returns "UNKNOWN" for anything else, including 9, so
     * the two switches must be changed together when a type is added.
     */
    public static String idName(int id) {
        switch (id) {
            case 1: return "ID_RESULT";
            case 2: return "ID_REGISTERINFOS";
            case 3: return "ID_DISCONNECT";
            case 4: return "ID_FORGET";
            case 5: return "ID_TURNOFF";
            case 6: return "ID_NETWORKSWITCH";
            case 7: return "ID_INTENT";
            case 8: return "ID_DATA";
            case 10: return "ID_TICK";
            case 11: return "ID_TICK_RESP";
            case 12: return "ID_ENABLE_SS";
            case 13: return "ID_ENABLE_SS_RESP";
            case 14: return "ID_DISABLE_SS";
            case 15: return "ID_DISABLE_SS_RESP";
            case 16: return "ID_AUTH_REQ";
            case 17: return "ID_AUTH_RESP";
            case 18: return "ID_AUTH_CONFIRM";
            case 19: return "ID_WAITING_CONFIRM";
            case 20: return "ID_CONFIRMCONNECTED";
            case 21: return "ID_FILE_HEADER";
            case 22: return "ID_FILE_BODY";
            case 23: return "ID_FILE_TAIL";
            case 25: return "ID_COMMAND_RESP";
            case 24: return "ID_FILE_RESP";
            case 26: return "ID_SHOW_NOTIFICATION";
            case 27: return "ID_CANCEL_NOTIFICATION";
            default: return "UNKNOWN";
        }
    }

    /**
     * Reserves the payload plus 16 bytes: the 12-byte header and the 4-byte HEADER_IN trailer. For
     * example, a payload of 100 gives 116 bytes.
     */
    private void reserveHeader(int length) {
        buffer.reset(length + 16);
    }

    public int readBytes(byte[] array) {
        return buffer.readBytes(array);
    }

    public int readBytes(byte[] array, int offset, int length) {
        return buffer.readBytes(array, offset, length);
    }

    public String readString(String charsetName) {
        return buffer.readString(charsetName);
    }

    public void finishHeader() {
        // Trailer marker goes right after the 12-byte header and the payload
        buffer.setPosition(length + 12);
        buffer.writeBytes(HEADER_IN);
    }

    public void writeInt(int v) {
        buffer.writeInt(v);
    }

    /**
     * Must come before any payload write, because it re-sizes the buffer and rewrites the header
     * from position 0, leaving the position right after the header.
     */
    public void setHeader(int type, int length) {
        this.type = type;
        this.length = length;
        reserveHeader(this.length);
        buffer.setPosition(0);
        buffer.writeBytes(HEADER_OUT);
        buffer.writeInt(this.type);
        buffer.writeInt(this.length);
    }

    public void writeLong(long value) {
        buffer.writeLong(value);
    }

    /**
     * Rebuilds the header from the source's type and length and then copies the source buffer. The
     * trailer is rewritten last so it sits at length + 12 regardless of where copyFrom leaves the
     * position.
     */
    public void copyFrom(PacketHeader header) {
        this.setHeader(header.type, header.length);
        this.sequence = header.sequence;
        this.compressed = header.compressed;
        buffer.copyFrom(header.buffer);
        finishHeader();
    }

    public int writeBytes(byte[] array, int offset, int length) {
        return buffer.writeBytes(array, offset, length);
    }

    public void reset() {
        // Offset 12 is the first payload byte, so later reads or writes address the payload
        // without touching the header.
        buffer.setPosition(12);
    }

    public int readInt() {
        return buffer.readInt();
    }

    public long readLong() {
        return buffer.readLong();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
