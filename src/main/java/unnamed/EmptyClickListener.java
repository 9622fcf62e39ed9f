package unnamed;

import android.content.DialogInterface;

import com.galvalia.screenshare.service.activity.MainActivity;

/**
 * Button listener with an empty onClick; clicking does only what the dialog's own button handling
 * does.
 */
public class EmptyClickListener implements DialogInterface.OnClickListener {
	/** owning activity */
	final MainActivity activity;

	/**
	 * constructor of a click listener that does nothing
	 * 
	 * @param activity
	 *            target activity reference
	 */
	public EmptyClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
