/*
 * Dialog offering a download link, built from a title, an HTML message and a URL. It registers
 * itself as the activity's overlay dialog when constructed. onCreate lays out a panel sized to the
 * screen width with Yes and No buttons, and hands clicks to DownloadAlertClickListener, which
 * reads the activity and url fields. Closing goes through dismissSafely, which also clears the
 * activity's overlay and update-dialog references; onStop calls it as well, so those references
 * are cleared however the dialog goes away.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class DownloadAlertDialog extends StatusDialog {
    final MainActivity activity;
    private TextView messageView;
    private Button openButton;
    private Button cancelButton;
    private View.OnClickListener clickListener = new DownloadAlertClickListener(this);
    private final String title;
    private final String message;
    final String url;

    public DownloadAlertDialog(MainActivity activity, Context context, String title, String message, String url) {
        super(activity, context);
        this.activity = activity;
        MainActivity.setOverlayDialog(activity, this);
        this.title = title;
        this.message = message;
        this.url = url;
    }

    /**
     * Synchronized and repeatable: dismiss runs only while showing and its exceptions are printed,
     * so a click followed by onStop just clears the references a second time.
     */
    final synchronized void dismissSafely() {
        try {
            if(this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.setOverlayDialog(this.activity, null);
        MainActivity.setUpdateDialog(this.activity, null);
    }

    @Override
    public void fitScreenWidth() {
        // Width is the screen width minus 40 and height is -2 (WRAP_CONTENT); for example, a width
        // of 720 gives a panel 680 wide.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MainActivity.getScreenWidth(this.activity) - 40, -2);
        LinearLayout root = (LinearLayout)this.findViewById(ServiceResources.getDownloadAlertDialogId());
        root.setLayoutParams(params);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ServiceResources.getDownloadAlertDialogLayoutId());
        this.fitScreenWidth();
        this.setStatusText(this.title);
        this.messageView = (TextView)this.findViewById(ServiceResources.getAlertContentTextId());
        this.messageView.setText(Html.fromHtml(this.message));
        this.openButton = (Button)this.findViewById(ServiceResources.getAlertYesId());
        this.openButton.setOnClickListener(this.clickListener);
        this.cancelButton = (Button)this.findViewById(ServiceResources.getAlertNoId());
        this.cancelButton.setOnClickListener(this.clickListener);
    }

    protected void onStop() {
       AppLog.info("MainActivity", "DownloadAlertDialog, onStop");
       this.dismissSafely();
       super.onStop();
    }
 }
