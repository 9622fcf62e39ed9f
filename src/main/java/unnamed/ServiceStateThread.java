/*
 * Thread that calls setEnabled on the service connection with the flag given at construction, so
 * the call runs off the caller's thread.
 */
package unnamed;

import com.galvalia.screenshare.ScreenShareService;

public class ServiceStateThread extends Thread {
    private final boolean enabled;

    public ServiceStateThread(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    @Override
    public void run() {
        ScreenShareService.getConnection().setEnabled(enabled);
    }
}
