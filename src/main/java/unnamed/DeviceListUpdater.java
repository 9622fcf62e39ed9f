/*
 * Applies a new device list to the activity's views. It switches between the tip and the device
 * list by whether the list is empty, copies the items into the activity's device info list and
 * notifies the adapter.
 */
package unnamed;

import android.view.View;

import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.ArrayList;

public class DeviceListUpdater implements Runnable {
    /** owning activity */
    final MainActivity activity;
    private final ArrayList devices;

    public DeviceListUpdater(MainActivity activity, ArrayList devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public void run() {
        // An empty list shows the tip and hides the list. INVISIBLE is used, so the hidden view
        // keeps its layout space.
        if (devices.size() == 0) {
            MainActivity.getTipList(activity).setVisibility(View.VISIBLE);
            MainActivity.getDeviceList(activity).setVisibility(View.INVISIBLE);
        } else {
            MainActivity.getTipList(activity).setVisibility(View.INVISIBLE);
            MainActivity.getDeviceList(activity).setVisibility(View.VISIBLE);
            // The device load task starts only when the status text equals the configured
            // no-device reason.
            if (MainActivity.getStatusMessage(activity).getText().equals(
                    ConfigAccessors.getNoDeviceReason())) {
                MainActivity.startDeviceLoadTask(activity);
            }
        }

        // Clearing before addAll replaces the contents rather than appending, so running again
        // with the same list does not duplicate rows.
        MainActivity.getDeviceInfos(activity).clear();
        MainActivity.getDeviceInfos(activity).addAll(devices);
        MainActivity.getDeviceAdapter(activity).notifyDataSetChanged();
    }
}
