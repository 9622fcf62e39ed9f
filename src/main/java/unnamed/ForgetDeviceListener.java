package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ForgetDeviceListener implements DialogInterface.OnClickListener {
    /** owning activity */
    final MainActivity activity;
    /** selected device */
    private final DeviceInfo device;

    /**
     * listener for forget device
     *
     * @param activity
     *            target activity reference
     * @param info
     *            selected device
     */
    public ForgetDeviceListener(MainActivity activity, DeviceInfo info) {
        this.activity = activity;
        device = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Forgets the device by address on the calling thread with no service-state check, unlike
        // option 1 in DeviceOptionsThread.
        ScreenShareManager.getInstance().forgetDevice(device.address,
                false);
    }
}
