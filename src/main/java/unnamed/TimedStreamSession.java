/*
 * Base class for sessions over two Connections, with a one-shot watchdog for writes. scheduleTimer
 * starts a Timer that runs WriteTimeoutTask. cancelTimer stops it. If the timer expires first,
 * onTimeout closes the streams of both channels. In this class writePackage returns false and
 * readPackage returns null, and subclasses override them to do real I/O. timerLock guards the
 * timer field, and closeLock stops two closes from running at once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

public class TimedStreamSession {

    protected final Connection primaryChannel;
    protected final Connection secondaryChannel;
    private Object timerLock;
    Timer timer;
    private Object closeLock;

    public TimedStreamSession(Connection primaryChannel, Connection secondaryChannel) {
        this.timerLock = new Object();
        this.timer = null;
        this.closeLock = new Object();
        this.primaryChannel = primaryChannel;
        this.secondaryChannel = secondaryChannel;
    }

    /**
     * Close errors are printed and not thrown. If closing the input throws, the output is not
     * closed.
     */
    private void closeChannel(Connection channel) {
        try {
            InputStream in = channel.getInputStream();
            OutputStream out = channel.getOutputStream();

            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    protected final void cancelTimer() {
        try {
            synchronized(this.timerLock) {
                if (this.timer != null) {
                    this.timer.cancel();
                    // The field is cleared so the next scheduleTimer creates a new Timer, because
                    // a cancelled java.util.Timer cannot schedule new tasks.
                    this.timer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    protected final void scheduleTimer(long timeout) {
        try {
            synchronized(this.timerLock) {

                // Only one timer runs at a time. A call made while one is pending keeps the
                // earlier deadline and ignores the new timeout.
                if (this.timer == null) {
                    this.timer = new Timer();
                    this.timer.schedule(new WriteTimeoutTask(this), timeout);
                }
            }

        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    public boolean writePackage(PacketHeader packageStream) throws IOException, InterruptedException {
        return  false;
    }

    protected void onTimeout() {
        try {
            this.closeChannels();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    public PacketHeader readPackage() {
        return  null;
    }




    public final void closeChannels() {
        synchronized(this.closeLock) {
            this.closeChannel(this.primaryChannel);
            // When both references point to the same connection, it is closed only once.
            if (this.primaryChannel != this.secondaryChannel) {
                this.closeChannel(this.secondaryChannel);
            }
        }

    }
}
