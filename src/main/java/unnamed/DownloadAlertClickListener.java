/*
 * Handles the download alert's buttons: Yes opens the dialog's URL with a VIEW intent and No just
 * closes the dialog.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.galvalia.screenshare.ServiceResources;

class DownloadAlertClickListener implements View.OnClickListener {
    final DownloadAlertDialog dialog;

    DownloadAlertClickListener(DownloadAlertDialog dialog) {
       this.dialog = dialog;
    }

    public void onClick(View view) {
        int id = view.getId();
        if(id == ServiceResources.getAlertYesId()) {
            // If parsing or launching fails, for example because no activity handles the URL, a
            // long toast shows the no-Google-Play text instead; the dialog closes either way.
            try {
                Uri uri = Uri.parse(this.dialog.url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                this.dialog.activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this.dialog.activity, ServiceResources.getHasNotGooglePlay(), Toast.LENGTH_LONG).show();
                e.printStackTrace(System.err);
            }

            this.dialog.dismissSafely();
        } else if(id == ServiceResources.getAlertNoId()) {
            this.dialog.dismissSafely();
        }

    }
 }
