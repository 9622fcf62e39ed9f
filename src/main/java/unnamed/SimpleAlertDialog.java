/*
 * Plain dialog showing the about content. It registers as the activity's overlay dialog when
 * built. onCreate inflates the about layout with the about title and wires its OK button to
 * SimpleAlertClickListener. dismissSafely, reached from that click or from onStop, closes the
 * dialog and clears the activity's overlay and settings-dialog references.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class SimpleAlertDialog extends StatusDialog {
    final MainActivity activity;
    private TextView messageView;
    private Button okButton;
    private View.OnClickListener clickListener = new SimpleAlertClickListener(this);

    public SimpleAlertDialog(MainActivity activity, Context context) {
        super(activity, context);
        this.activity = activity;
        MainActivity.setOverlayDialog(activity, this);
    }

    /**
     * Synchronized; dismiss runs only while showing and its exceptions are printed, so both
     * reference clears always happen and a second call only repeats them.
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
        MainActivity.setSettingsDialog(this.activity, null);
    }

    @Override
    public void fitScreenWidth() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MainActivity.getScreenWidth(this.activity) - 40, -2);
       LinearLayout root = (LinearLayout)this.findViewById(ServiceResources.getAboutDialogId());
       root.setLayoutParams(params);
    }

    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.setContentView(ServiceResources.getAboutLayoutId());
       this.fitScreenWidth();
       this.setStatusText(ServiceResources.getAboutContentTitle());
       this.okButton = (Button)this.findViewById(ServiceResources.getAboutOkId());
       // The message view is looked up and kept, but its text is not set here, so it shows what
       // the layout defines.
       this.messageView = (TextView)this.findViewById(ServiceResources.getAboutContentTextId());
       this.okButton.setOnClickListener(this.clickListener);
    }

    protected void onStop() {
       AppLog.info("MainActivity", "onStop");
       this.dismissSafely();
       super.onStop();
    }
 }
