package unnamed;

import android.view.View;

import com.galvalia.screenshare.service.activity.MainActivity;

public class ScanStartRunnable implements Runnable {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of the runnable that shows the scanning animation
	 * 
	 * @param activity
	 *            target activity reference
	 */
	public ScanStartRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Touches views, so this must run on the UI thread. The layout is made visible before its
		// animation starts.
		MainActivity.getScanningLayout(activity).setVisibility(View.VISIBLE);
		MainActivity.getScanAnimation(activity).start();
	}
}
