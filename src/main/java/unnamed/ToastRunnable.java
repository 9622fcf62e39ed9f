package unnamed;

import android.widget.Toast;

import com.galvalia.screenshare.ServiceResources;

/**
 * Posted to the UI thread to show a long toast saying the search failed to start.
 */
class ToastRunnable implements Runnable {
    final ActivityLaunchThread activity;

    ToastRunnable(ActivityLaunchThread activity) {
       this.activity = activity;
    }

    public void run() {
       Toast.makeText(this.activity.activity, ServiceResources.getStartSearchFailed(), Toast.LENGTH_LONG).show();
    }
 }
