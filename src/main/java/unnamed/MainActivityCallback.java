package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * Forwards screen-share on/off changes to the activity's Wi-Fi toggle.
 */
public class MainActivityCallback implements ScreenShareChangeListener {
    final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScreenShareChanged(boolean enabled) {
        this.activity.toggleWifi(enabled);
    }
 }
