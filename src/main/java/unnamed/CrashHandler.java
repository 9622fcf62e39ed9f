/*
 * Uncaught-exception handler that prints the throwable's stack trace to standard error and then
 * finishes the ServiceActivity it was built with.
 */
package unnamed;

import com.galvalia.screenshare.service.activity.ServiceActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** the reference of this activity */
	final ServiceActivity activity;

	public CrashHandler(ServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace(System.err);
		activity.finish();
	}
}
