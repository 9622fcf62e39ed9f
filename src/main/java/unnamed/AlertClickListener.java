/*
 * Closes the owning alert dialog when its OK button is clicked; a click on a view with any other
 * id does nothing.
 */
package unnamed;

import android.view.View;

import com.galvalia.screenshare.ServiceResources;

class AlertClickListener implements View.OnClickListener {
    final MyAlertDialog dialog;

    AlertClickListener(MyAlertDialog dialog) {
       this.dialog = dialog;
    }

    public void onClick(View view) {
       int id = view.getId();
       if(id == ServiceResources.getAlertOkId()) {
          this.dialog.dismissSafely();
       }

    }
 }
