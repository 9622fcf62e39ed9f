/*
 * Timer job that runs when a write outlasts its deadline. It clears the owner's timer field so a
 * later scheduleTimer can start a new timer, then calls onTimeout, which by default closes both of
 * the owner's channels.
 */
package unnamed;

import com.galvalia.screenshare.service.AppLog;

import java.util.TimerTask;

class WriteTimeoutTask extends TimerTask {

    final TimedStreamSession owner;

    WriteTimeoutTask(TimedStreamSession owner) {
        this.owner=owner;
    }
    @Override
    public void run()
    {
        try  {
            AppLog.info("PackageInputOutputStream", "WriteTimeoutTask, timeout, write failed");
            owner.timer = null;
            owner.onTimeout();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }
}
