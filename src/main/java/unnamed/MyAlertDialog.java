/*
 * Alert dialog with a title, an HTML message, an OK button and an optional never-show checkbox. It
 * registers as the activity's overlay dialog when constructed. onCreate inflates the layout, sizes
 * it to the screen and wires AlertCheckedListener to the checkbox and AlertClickListener to OK;
 * both call back into this dialog. dismissSafely clears the setup-shown flag and the activity's
 * overlay and alert references, and runs from both the OK click and onStop.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

public class MyAlertDialog extends StatusDialog {
    final MainActivity activity;
    private TextView messageView;
    private CheckBox checkBox;
    private Button okButton;
    private CompoundButton.OnCheckedChangeListener checkListener = new AlertCheckedListener(this);
    private View.OnClickListener clickListener = new AlertClickListener(this);
    private final String title;
    private final String message;
    private final boolean showCheckBox;

    public MyAlertDialog(MainActivity activity, Context context, String title, String message, boolean showCheckBox) {
       super(activity, context);
       this.activity = activity;
       MainActivity.setOverlayDialog(activity, this);
       this.title = title;
       this.message = message;
       this.showCheckBox = showCheckBox;
    }

    /**
     * Synchronized so a click and onStop cannot interleave; dismiss is tried only while showing,
     * and any exception is printed and ignored so the reference cleanup below still runs.
     */
    final synchronized void dismissSafely() {
       MainActivity.setSetupShown(this.activity, false);

       try {
          if(this.isShowing()) {
             this.dismiss();
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

       MainActivity.setOverlayDialog(this.activity, null);
       MainActivity.setAlertDialog(this.activity, null);
    }

    @Override
    public void fitScreenWidth() {
       FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MainActivity.getScreenWidth(this.activity) - 40, -2);
       LinearLayout root = (LinearLayout)this.findViewById(ServiceResources.getSetupAlertDialogId());
       root.setLayoutParams(params);
    }

    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.setContentView(ServiceResources.getAlertDialogLayoutId());
       // Must follow setContentView, since it finds the root layout by id in the inflated content.
       this.fitScreenWidth();
       this.setStatusText(this.title);
       this.messageView = (TextView)this.findViewById(ServiceResources.getAlertContentTextId());
       this.messageView.setText(Html.fromHtml(this.message));
       this.checkBox = (CheckBox)this.findViewById(ServiceResources.getNeverShowId());
       this.checkBox.setOnCheckedChangeListener(this.checkListener);
       // The checkbox is always looked up and given its listener; when it is not wanted, its whole
       // row is hidden with GONE, which also removes the row's space.
       if(!this.showCheckBox) {
          LinearLayout checkBoxRow = (LinearLayout)this.findViewById(ServiceResources.getNeverShowAreaId());
          checkBoxRow.setVisibility(View.GONE);
       }

       this.okButton = (Button)this.findViewById(ServiceResources.getAlertOkId());
       this.okButton.setOnClickListener(this.clickListener);
    }

    protected void onStop() {
          AppLog.info("MainActivity", "MyAlertDialog, onStop");
          this.dismissSafely();
          super.onStop();
    }
 }
