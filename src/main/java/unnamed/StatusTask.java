/*
 * AsyncTask with no real background work, since the background step returns an empty string. On
 * the UI thread afterwards, it shows the scanning indicator if a search is running and hides it
 * otherwise. It then clears the activity's scan-task reference.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvalia.screenshare.service.activity.MainActivity;

public class StatusTask extends AsyncTask {
    final MainActivity activity;

    public StatusTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String loadInBackground(String ... params) {
        return "";
    }

    protected void doPostExecute(String result) {
       if(ScreenShareManager.getInstance().isSearching()) {
          MainActivity.showScanning(this.activity);
       } else {
          MainActivity.hideScanning(this.activity);
       }

       MainActivity.setScanTask(this.activity, null);
    }

    protected Object doInBackground(Object ... params) {
        return this.loadInBackground((String[])params);
    }

    protected void onPostExecute(Object result) {
        this.doPostExecute((String)result);
    }
 }
