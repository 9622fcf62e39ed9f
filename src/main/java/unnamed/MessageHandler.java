package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;

/**
 * Shows the service's messages to the user. what 1: the remote device sent a ping while sharing.
 */
public class MessageHandler extends Handler {

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper.
     */
    private MessageHandler() {
    }

    /**
     * The argument is ignored; this only delegates to the private constructor.
     */
    public MessageHandler(MessageHandler unused) {
        this();
    }

    @Override
    public void handleMessage(Message msg) {
        AppLog.info(ScreenShareService.class.getSimpleName(), "MessageHandler.handleMessage, what = " + msg.what);
        switch (msg.what) {
            case 1:
                Toast.makeText(ServiceApplication.HelperInstance.toastContext, "Ping from remote device",
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
