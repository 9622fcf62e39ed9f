/*
 * Builds a type-8 frame with PacketHeader whose payload is a length-prefixed name followed by
 * length-prefixed data. One test reads the frame back through ConnectionManager.readPackage field
 * by field. The other corrupts single bytes and expects false, or cuts the frame short and expects
 * an exception.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The packet frame: " jxc", type and length little-endian, payload, "cxj ".
 */
@RunWith(com.galvalia.screenshare.host.HostRunner.class)
public class XferFrameTest {

    private static byte[] dataFrame(String packageName, byte[] data) throws Exception {
        byte[] name = packageName.getBytes("UTF-8");
        PacketHeader packet = new PacketHeader();
        // The length counts only the payload: two 4-byte ints plus the name and data bytes.
        packet.setHeader(8, 8 + name.length + data.length);
        packet.writeInt(name.length);
        packet.writeBytes(name, 0, name.length);
        packet.writeInt(data.length);
        packet.writeBytes(data, 0, data.length);
        packet.finishHeader();
        // The copy stops at buffer.limit, leaving out unused buffer space.
        return Arrays.copyOf(packet.buffer.data, packet.buffer.limit);
    }

    @Test
    public void frameIsLaidOutAndReadBack() throws Exception {
        byte[] frame = dataFrame("com.example.app", new byte[] {1, 2, 3});

        // For a 15-byte name and 3 data bytes the payload is 4 + 15 + 4 + 3 = 26; adding 16
        // framing bytes (mark, type, length, end mark) gives 42.
        assertEquals(8 + 15 + 3 + 16, frame.length);
        assertArrayEquals(" jxc".getBytes("US-ASCII"), Arrays.copyOfRange(frame, 0, 4));
        // Type 8 and length 26, each as four little-endian bytes.
        assertArrayEquals(new byte[] {8, 0, 0, 0, 26, 0, 0, 0}, Arrays.copyOfRange(frame, 4, 12));
        assertArrayEquals("cxj ".getBytes("US-ASCII"), Arrays.copyOfRange(frame, frame.length - 4, frame.length));

        PacketHeader read = new PacketHeader();
        assertTrue(ConnectionManager.readPackage(read, new ByteArrayInputStream(frame)));
        assertEquals(8, read.type);
        // readString is expected to consume the name length and name that dataFrame wrote, leaving
        // the data length next.
        assertEquals("com.example.app", read.readString("UTF-8"));
        byte[] data = new byte[read.readInt()];
        read.readBytes(data, 0, data.length);
        assertArrayEquals(new byte[] {1, 2, 3}, data);
    }

    @Test
    public void badFramesAreRefusedAndTheEndOfTheLinkThrows() throws Exception {
        byte[] frame = dataFrame("com.example.app", new byte[] {1});

        byte[] badTrailer = frame.clone();
        badTrailer[badTrailer.length - 1] = 'x';
        assertFalse(ConnectionManager.readPackage(new PacketHeader(), new ByteArrayInputStream(badTrailer)));

        byte[] badHeader = frame.clone();
        badHeader[1] = 'J';
        assertFalse(ConnectionManager.readPackage(new PacketHeader(), new ByteArrayInputStream(badHeader)));

        byte[] unknownType = frame.clone();
        // Byte 4 is the type's low byte; setting it to 9 gives a type that readPackage refuses.
        unknownType[4] = 9;
        assertFalse(ConnectionManager.readPackage(new PacketHeader(), new ByteArrayInputStream(unknownType)));

        // A frame cut before its end mark throws IllegalStateException instead of returning false.
        try {
            ConnectionManager.readPackage(new PacketHeader(),
                    new ByteArrayInputStream(Arrays.copyOf(frame, frame.length - 2)));
            fail("a cut frame must end the link");
        } catch (IllegalStateException expected) {
        }
    }
}
