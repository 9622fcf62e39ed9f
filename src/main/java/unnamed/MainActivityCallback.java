/*
 * Forwards switch-change events to the main activity, turning its service on or off to match the
 * new switch state.
 */
package unnamed;

import com.galvalia.screenshare.service.activity.MainActivity;

public class MainActivityCallback implements OnSwitchListener {
    final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitchChanged(boolean enabled) {
        this.activity.switchService(enabled);
    }
 }
