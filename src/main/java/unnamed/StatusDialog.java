/*
 * Dialog for MainActivity built with the full-height dialog style from ServiceResources.
 * setStatusText writes text into the title view found by id.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.activity.MainActivity;

public class StatusDialog extends Dialog {
  final MainActivity activity;

  public StatusDialog(MainActivity activity, Context context) {
    super(context, ServiceResources.getFullHeightDialogStyleId());
    this.activity = activity;
  }

  public void fitScreenWidth() {
  }

  public void setStatusText(String text) {
    TextView titleView = (TextView) findViewById(ServiceResources.getMyDialogTitleId());
    // If the current layout has no view with that id, the text is not set.
    if (titleView != null)
      titleView.setText(text);
  }
}
