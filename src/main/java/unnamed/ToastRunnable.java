/*
 * Runnable that shows a long start-search-failed toast, using the activity held by the given
 * ActivityLaunchThread.
 */
package unnamed;

import android.widget.Toast;

import com.galvalia.screenshare.ServiceResources;

class ToastRunnable implements Runnable {
    final ActivityLaunchThread thread;

    ToastRunnable(ActivityLaunchThread thread) {
       this.thread = thread;
    }

    public void run() {
       Toast.makeText(this.thread.activity, ServiceResources.getStartSearchFailed(), Toast.LENGTH_LONG).show();
    }
 }
