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

    public static int readIntAt(byte[] paramArrayOfByte, int paramInt)
    {
        return (paramArrayOfByte[paramInt] & 0xFF) + ((paramArrayOfByte[paramInt + 1] & 0xFF) << 8)
                + ((paramArrayOfByte[paramInt + 2] & 0xFF) << 16) + ((paramArrayOfByte[paramInt + 3] & 0xFF) << 24);
    }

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
        data[position] = ((byte) (int) (0xFF & value));
        position = i + 1;
        data[i] = ((byte) (int) (value >> 8 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (int) (value >> 16 & 0xFF));
        position = i + 1;
        data[i] = ((byte) (int) (value >> 24 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (int) (value >> 32 & 0xFF));
        position = i + 1;
        data[i] = ((byte) (int) (value >> 40 & 0xFF));
        i = position + 1;
        data[position] = ((byte) (int) (value >> 48 & 0xFF));
        data[i] = ((byte) (int) (value >> 56));
    }

    public static Long readLongAt(byte[] data, int index) {
        Long value = Long.valueOf(data[index] & 0xFF);
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 1)] & 0xFF) << 8));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 2)] & 0xFF) << 16));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 3)] & 0xFF) << 24));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 4)] & 0xFF) << 32));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 5)] & 0xFF) << 40));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 6)] & 0xFF) << 48));
        value = Long.valueOf(value.longValue() + ((long) (data[(index + 7)] & 0xFF) << 56));
        return value;
    }

    public int readInt()
    {
        int i = readIntAt(this.data, this.position);
        this.position += 4;
        return i;
    }

    public int writeBytes(byte[] paramArrayOfByte)
    {
        int i;
        if (this.limit - this.position < paramArrayOfByte.length)
            i = this.limit - this.position;
        else
            i = paramArrayOfByte.length;
        System.arraycopy(paramArrayOfByte, 0, this.data, this.position, i);
        this.position += i;
        return i;
    }

    public int writeBytes(byte[] data, int offset, int count) {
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

    public void reset(int paramInt)
    {
        if (this.capacity < paramInt)
        {
            this.capacity = paramInt;
            this.data = new byte[this.capacity];
        }
        this.limit = paramInt;
        this.position = 0;
    }

    public void writeLong(long paramLong)
    {
        writeLongAt(paramLong, this.data, this.position);
        this.position += 8;
    }

    public void copyFrom(RMBuffer paramReceiver)
    {
        System.arraycopy(paramReceiver.data, 0, this.data, 0, this.limit);
    }

    public int readBytes(byte[] paramArrayOfByte)
    {
        int i;
        if (this.limit - this.position < paramArrayOfByte.length)
            i = this.limit - this.position;
        else
            i = paramArrayOfByte.length;
        System.arraycopy(this.data, this.position, paramArrayOfByte, 0, i);
        this.position = (i + this.position);
        return i;
    }

    public int readBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    {
        if (this.limit - this.position < paramInt2)
            paramInt2 = this.limit - this.position;
        System.arraycopy(this.data, this.position, paramArrayOfByte, paramInt1, paramInt2);
        this.position = (paramInt2 + this.position);
        return paramInt2;
    }

    public long readLong()
    {
        long l = readLongAt(this.data, this.position).longValue();
        this.position += 8;
        return l;
    }

    public void setPosition(int paramInt)
    {
        this.position = paramInt;
    }

    public void writeInt(int value) {
        writeIntAt(value, this.data, this.position);
        this.position += 4;
    }

    @Override
    public String toString() {
        String HexString = new String();
        int numberToPrint = 32;
        numberToPrint = this.limit <= numberToPrint ? this.limit : numberToPrint;
        for (int i = 0; i < numberToPrint; i++) {
            HexString = HexString + String.format("%02x ", new Object[]{Byte.valueOf(this.data[i])});
        }
        if (this.limit > 32) {
            HexString = HexString + "...";
        }
        return HexString;
    }
}
