/*
 * Responds to a tap on a device row by reading the matching device under the activity's list lock,
 * then picks a dialog or menu by the device's type. Type 1 opens the device menu and type 2 the
 * confirm dialog. Every other type opens the not-connected dialog, but only when no dialog is
 * already showing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class DeviceClickListener implements AdapterView.OnItemClickListener {
    /** owning activity */
    final MainActivity activity;

    /**
     * constructor of item click listener
     *
     * @param activity
     *            target activity reference
     */
    public DeviceClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position may be out of range of the device list

        DeviceInfo info = null;
        // Holding the lock keeps the size check and the get on the same list contents while
        // another holder of the lock may change them. A tap on a stale or out-of-range row returns
        // without doing anything.
        synchronized (MainActivity.getDeviceListLock(activity)) {
            int size = MainActivity.getDevices(activity).size();
            if (size == 0 || (position < 0 || position >= size)) {
                return;
            } else {
                info = (DeviceInfo) MainActivity.getDevices(activity).get(position);
            }
        }
        if (info == null) {
            return;
        }

        AppLog.info("MainActivity",
                "DeviceList, Click, position = " + position + ", info.mState = "
                        + DeviceStatusNames.nameOf(info.type));
        // Cases 3 and 4 behave like the default. For example, type 4 with a dialog already open
        // does nothing.
        switch (info.type) {
        case 1:
            MainActivity.showDeviceMenu(activity, info);
            break;
        case 2:
            MainActivity.showConfirmDialog(activity, info);
            break;
        case 3:
            if (!MainActivity.isDialogShowing(activity)) {
                MainActivity.showNotConnectedDialog(activity,
                        info, true);
            }
            break;
        case 4:
            if (!MainActivity.isDialogShowing(activity)) {
                MainActivity.showNotConnectedDialog(activity, info,
                        true);
            }
        break;
        default:
            if (!MainActivity.isDialogShowing(activity)) {
                MainActivity.showNotConnectedDialog(activity, info, true);
            }
            break;
        }
    }
}
