/*
 * Holds a reusable byte array with a cursor and encodes ints and longs little-endian, lowest byte
 * first. limit marks the end of valid data, position is the read/write cursor and capacity is the
 * array length. Bulk byte reads and writes stop at limit. Int and long reads and writes do not
 * check limit and depend on the array bounds. data starts as null, so reset must be called before
 * any read or write.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.io.UnsupportedEncodingException;

public class RMBuffer
{
    public int capacity = 0;
    public int limit = 0;
    public int position = 0;
    public byte[] data = null;

    public RMBuffer()
    {
    }

    /**
     * Masking each byte with 0xFF stops sign extension. For example, bytes 01 00 00 00 give 1,
     * bytes 00 01 00 00 give 256, and bytes ff ff ff ff give -1.
     */
    public static int readIntAt(byte[] data, int index)
    {
        return (data[index] & 0xFF) + ((data[index + 1] & 0xFF) << 8)
                + ((data[index + 2] & 0xFF) << 16) + ((data[index + 3] & 0xFF) << 24);
    }

    /**
     * Stores the value lowest byte first, the inverse of readIntAt; 0x12345678 becomes 78 56 34
     * 12.
     */
    public static void writeIntAt(int value, byte[] data, int position) {
        int i = position + 1;
        data[position] = ((byte) (value & 0xFF));
        int j = i + 1;
        data[i] = ((byte) (value >> 8 & 0xFF));
        i = j + 1;
        data[j] = ((byte) (value >> 16 & 0xFF));
        data[i] = ((byte) (value >> 24));
    }

    public static void writeLongAt(long value, byte[] data, int position) {
        int i = position + 1;
        data[position] = ((byte) (0xFF & value));
        position = i + 1;
        data[i] = ((byte) (value >> 8 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (value >> 16 & 0xFF));
        position = i + 1;
        data[i] = ((byte) (value >> 24 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (value >> 32 & 0xFF));
        position = i + 1;
        data[i] = ((byte) (value >> 40 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (value >> 48 & 0xFF));
        data[i] = ((byte) (value >> 56));
    }

    /**
     * Each byte is widened to long before shifting. Without that, a shift of 32 or more on an int
     * would use the shift count modulo 32 and put the high bytes in the wrong place.
     */
    public static long readLongAt(byte[] data, int index) {
        long value = data[index] & 0xFF;
        value += ((long) (data[(index + 1)] & 0xFF) << 8);
        value += ((long) (data[(index + 2)] & 0xFF) << 16);
        value += ((long) (data[(index + 3)] & 0xFF) << 24);
        value += ((long) (data[(index + 4)] & 0xFF) << 32);
        value += ((long) (data[(index + 5)] & 0xFF) << 40);
        value += ((long) (data[(index + 6)] & 0xFF) << 48);
        value += ((long) (data[(index + 7)] & 0xFF) << 56);
        return value;
    }

    public int readInt()
    {
        int i = readIntAt(this.data, this.position);
        this.position += 4;
        return i;
    }

    /**
     * Copies only as much as fits before limit and returns that count. Any bytes beyond that are
     * dropped. For example, with limit 10 and position 8, a 5-byte source copies 2 bytes.
     */
    public int writeBytes(byte[] source)
    {
        int i;
        if (this.limit - this.position < source.length)
            i = this.limit - this.position;
        else
            i = source.length;
        System.arraycopy(source, 0, this.data, this.position, i);
        this.position += i;
        return i;
    }

    public int writeBytes(byte[] data, int offset, int count) {
        // A count of zero or less copies nothing and returns 0.
        if (count < 1) {
            count = 0;
        } else {
            if (this.limit - this.position < count) {
                count = this.limit - this.position;
            }
            System.arraycopy(data, offset, this.data, this.position, count);
            this.position += count;
        }
        return count;
    }

    /**
     * The first int is a length prefix. Only lengths from 1 to 10239 are read. Any other length
     * returns an empty string, but the 4 prefix bytes stay consumed. An unknown charset also
     * returns an empty string after the bytes are consumed.
     */
    public String readString(String charsetName) {
        int length = readInt();
        String result = "";
        if ((length > 0) && (length < 10240)) {
            byte[] temp = new byte[length];
            readBytes(temp);
            try {
                result = new String(temp, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(System.err);
            }
        } else {
            AppLog.info("RMBuffer", "readString, length is invalid, length = " + length);
        }
        return result;
    }

    /**
     * A new array is allocated only when size exceeds capacity; smaller sizes reuse the old array
     * and its old contents. Either way, limit becomes size and position returns to 0.
     */
    public void reset(int size)
    {
        if (this.capacity < size)
        {
            this.capacity = size;
            this.data = new byte[this.capacity];
        }
        this.limit = size;
        this.position = 0;
    }

    public void writeLong(long value)
    {
        writeLongAt(value, this.data, this.position);
        this.position += 8;
    }

    public void copyFrom(RMBuffer other)
    {
        // The length copied is this buffer's limit, not other's, so other.data must hold at least
        // that many bytes. Position and limit are left unchanged.
        System.arraycopy(other.data, 0, this.data, 0, this.limit);
    }

    public int readBytes(byte[] target)
    {
        int i;
        if (this.limit - this.position < target.length)
            i = this.limit - this.position;
        else
            i = target.length;
        System.arraycopy(this.data, this.position, target, 0, i);
        this.position = (i + this.position);
        return i;
    }

    public int readBytes(byte[] target, int offset, int count)
    {
        // The count is reduced to the bytes left before limit, so the return value can be smaller
        // than the count requested.
        if (this.limit - this.position < count)
            count = this.limit - this.position;
        System.arraycopy(this.data, this.position, target, offset, count);
        this.position = (count + this.position);
        return count;
    }

    public long readLong()
    {
        long l = readLongAt(this.data, this.position);
        this.position += 8;
        return l;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void writeInt(int value) {
        writeIntAt(value, this.data, this.position);
        this.position += 4;
    }

    @Override
    public String toString() {
        String HexString = new String();
        int numberToPrint = 32;
        // Shows at most the first 32 valid bytes as two-digit hex, and adds "..." when limit is
        // larger than 32.
        numberToPrint = this.limit <= numberToPrint ? this.limit : numberToPrint;
        for (int i = 0; i < numberToPrint; i++) {
            HexString = HexString + String.format("%02x ", this.data[i]);
        }
        if (this.limit > 32) {
            HexString = HexString + "...";
        }
        return HexString;
    }
}
