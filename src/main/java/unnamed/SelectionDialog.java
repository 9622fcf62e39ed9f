/*
 * Help menu dialog with four entries from the Qsg, FAQ, feedback and about strings. onCreate
 * builds one map per entry under the key listtitle. A SimpleAdapter maps that key onto the title
 * text view of each row in the list view. onStop closes the dialog, clears the activity's
 * help-dialog reference and cancels the activity's timer.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectionDialog extends Dialog {
    MainActivity activity;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Dismisses only while showing and swallows any exception from dismiss, so the help-dialog
     * reference is cleared afterwards in every case.
     */
    private synchronized void dismissSafely() {
        try {
            if(this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.setHelpDialog(this.activity, null);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ServiceResources.getHelpInfoDialogLayoutId());
        // The order of adds is the row order: position 0 Qsg, 1 FAQ, 2 feedback, 3 about.
        ArrayList items = new ArrayList();
        HashMap item = new HashMap();
        item.put("listtitle", ServiceResources.getQsg());
        items.add(item);
        item = new HashMap();
        item.put("listtitle", ServiceResources.getFaq());
        items.add(item);
        item = new HashMap();
        item.put("listtitle", ServiceResources.getFeedback());
        items.add(item);
        item = new HashMap();
        item.put("listtitle", ServiceResources.getAbout());
        items.add(item);
        SimpleAdapter adapter = new SimpleAdapter(this.activity, items, ServiceResources.getHelpOptionsLayoutId(), new String[]{"listtitle"}, new int[]{ServiceResources.getHelpOptionsTitleId()});
        ListView listView = (ListView)this.findViewById(ServiceResources.getOptionsListId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this.itemClickListener);
    }

    protected void onStop() {
        AppLog.info("MainActivity", "onStop");
        this.dismissSafely();
        MainActivity.cancelTimer(this.activity);
        super.onStop();
    }

    protected SelectionDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }
 }
