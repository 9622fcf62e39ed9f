/*
 * Refreshes the wireless status for MainActivity in the background. On completion it refreshes the
 * wireless dialog's labels if that dialog exists, shows the status and clears the activity's task
 * reference.
 */
package unnamed;

import android.os.AsyncTask;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ScreenAsyncTask extends AsyncTask<Void, Integer, Void> {
  final MainActivity activity;

  public ScreenAsyncTask(MainActivity activity) {
    this.activity = activity;
  }

  protected Void performWork(Void[] params) {
    MainActivity.refreshWirelessStatus(this.activity);
    return null;
  }

  protected void finishWork(Void result) {
    if (MainActivity.getWirelessDialog(this.activity) != null)
      MainActivity.getWirelessDialog(this.activity).refreshLabels();
    MainActivity.showWirelessStatus(this.activity);
    MainActivity.setScreenAsyncTask(this.activity, null);
  }

  /**
   * AsyncTask runs this off the UI thread and onPostExecute on it; both only forward to
   * performWork and finishWork.
   */
  @Override
  protected Void doInBackground(Void... params) {
    return performWork(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    finishWork(result);
  }
}
