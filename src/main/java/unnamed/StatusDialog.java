package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.activity.MainActivity;

public class StatusDialog extends Dialog {
  final MainActivity activity;

  public StatusDialog(MainActivity paramMainActivity, Context paramContext) {
    // Uses the full-height dialog style from ServiceResources.
    super(paramContext, ServiceResources.getFullHeightDialogStyleId());
    this.activity = paramMainActivity;
  }

  public void onStatusHidden() {
  }

  public void setStatusText(String paramString) {
    // findViewById gives null before the content is set or when the layout has no title view. The
    // text is then dropped.
    TextView localTextView = (TextView) findViewById(ServiceResources.getMyDialogTitleId());
    if (localTextView != null)
      localTextView.setText(paramString);
  }
}
