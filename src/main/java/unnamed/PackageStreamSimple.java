/*
 * Sends and receives packets over two connections: it reads from the primary channel's input and
 * writes to the secondary channel's output. Each write is guarded by the inherited watchdog timer.
 * If the write is still running after 6000 ms, the timer closes both channels. Buffers larger than
 * 1024 bytes are written as 1024-byte slices followed by a final partial slice, with a 1 ms pause
 * after each slice.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PackageStreamSimple extends TimedStreamSession
{
    private final InputStream primaryIn;
    private final OutputStream primaryOut;
    private final InputStream secondaryIn;
    private final OutputStream secondaryOut;

    public PackageStreamSimple(Connection primaryChannel, Connection secondaryChannel) {
        super(primaryChannel, secondaryChannel);
        this.primaryIn = this.primaryChannel.getInputStream();
        this.primaryOut = this.primaryChannel.getOutputStream();
        this.secondaryIn = this.secondaryChannel.getInputStream();
        this.secondaryOut = this.secondaryChannel.getOutputStream();
    }
    @Override
    public boolean writePackage(PacketHeader packageHeader) throws IOException, InterruptedException
    {
        try
        {
            // The timer starts before any bytes go out, and the finally block cancels it on
            // success or failure. It therefore fires only when a write blocks past 6000 ms.
            scheduleTimer(6000L);
            if (packageHeader.buffer.limit > 1024)
            {
                AppLog.info("PackageInputOutputStreamSimple", "Send big Package, size = " + packageHeader.buffer.limit);

                // For example, a limit of 2500 gives 2 full slices at offsets 0 and 1024, then 452
                // bytes starting at j = 2048. A limit of exactly 1024 takes the single-write
                // branch instead.
                int bigGroupNumber = packageHeader.buffer.limit / 1024;
                int combineGroupSize = packageHeader.buffer.limit % 1024;

                int j = 0;
                for (int k = 0; k < bigGroupNumber; k++)
                {
                    secondaryOut.write(packageHeader.buffer.data, k * 1024, 1024);
                    j += 1024;
                    Thread.sleep(1L);
                }
                if (combineGroupSize > 0)
                {
                    secondaryOut.write(packageHeader.buffer.data, j, combineGroupSize);
                    Thread.sleep(1L);
                }
            }
            else
            {
                secondaryOut.write(packageHeader.buffer.data, 0, packageHeader.buffer.limit);
                Thread.sleep(1L);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            // The exception is printed and then rethrown, so the caller sees the failure; true is
            // returned only when every write finished.
            throw e;
        } finally {
            cancelTimer();
        }
        return true ;

    }

    @Override
    public PacketHeader readPackage()
    {
        PacketHeader packet = new PacketHeader();
        // Returns null when ConnectionManager.readPackage reports false, so callers must check for
        // null before using the packet.
        return ConnectionManager.readPackage(packet, this.primaryIn) ? packet : null;
    }
}
