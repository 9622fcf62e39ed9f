/*
 * Closes the owning simple alert dialog when the clicked view has the about-OK id; other clicks do
 * nothing.
 */
package unnamed;

import android.view.View;

import com.galvalia.screenshare.ServiceResources;

class SimpleAlertClickListener implements View.OnClickListener {
    final SimpleAlertDialog dialog;

    SimpleAlertClickListener(SimpleAlertDialog dialog) {
       this.dialog = dialog;
    }

    public void onClick(View view) {
       int id = view.getId();
       if(id == ServiceResources.getAboutOkId()) {
          this.dialog.dismissSafely();
       }

    }
 }
