/*
 * Saves the setup-tip preference when the dialog's never-show checkbox changes: checking the box
 * stores false and unchecking it stores true.
 */
package unnamed;

import android.widget.CompoundButton;

import com.galvalia.screenshare.ServiceResources;

class AlertCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final MyAlertDialog dialog;

    AlertCheckedListener(MyAlertDialog dialog) {
       this.dialog = dialog;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
       int id = button.getId();
       if(id == ServiceResources.getNeverShowId()) {
          DeviceUtils.saveShowSetupTip(this.dialog.activity, !isChecked);
       }

    }
 }
