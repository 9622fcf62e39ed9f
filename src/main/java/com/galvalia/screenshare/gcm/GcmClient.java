/*
 * Sets up GCM registration when constructed: it checks two config values, calls GCMRegistrar,
 * stores the server URL, sender id and registration id as preferences, then starts GCM
 * registration if the id is empty, or else, when GCMRegistrar.j returns false, runs a RegisterTask
 * that posts the id to the server. Any exception from this setup is caught and appended to the
 * common log preference. unregister() cancels that task, if still held, before calling
 * GCMRegistrar.
 */
package com.galvalia.screenshare.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.galvalia.screenshare.premium.client.R;

public class GcmClient {
	Context context;
	/**
	 * Set when a RegisterTask starts and cleared by its onPostExecute; a cancelled AsyncTask runs
	 * onCancelled instead, so the field then keeps the old task.
	 */
	AsyncTask registerTask;
	private String status="";
	
	public GcmClient(Context context) {
		this.context = context;
		try {
            configure();
		}
		catch (Exception ex) {
            // Appends with a newline: an old log "A" and exception message "B" give "A\nB"; setup
            // steps after the one that threw are skipped.
            String log = GcmHelper.getPreference(context, "PREFERENCE_GCM_COMMONLOG") + "\n" + ex.getMessage();
            GcmHelper.putPreference(context, "PREFERENCE_GCM_COMMONLOG", log);
		}
	}
	
	// Make sure the value is not null.
	private void requireConfig(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(context.getString(R.string.error_config, name));
        }
    }
	
	private void configure() {
        // Make sure the device has the proper dependencies.
		
		requireConfig(GcmHelper.registerUrl, "SERVER_URL");
        requireConfig("YOUR_GCM_SENDER_ID", "SENDER_ID");
        
        GCMRegistrar.a(context);
        GCMRegistrar.b(context);
        String regId = GCMRegistrar.g(context);
        GcmHelper.putPreference(context, "PREFERENCE_GCM_SERVER", GcmHelper.registerUrl);
        GcmHelper.putPreference(context, "PREFERENCE_GCM_SENDERID", "YOUR_GCM_SENDER_ID");
        GcmHelper.putPreference(context, "PREFERENCE_GCM_REGID", regId);
        
        if (regId.equals("")) {

        	// Automatically registers application on startup.
            GCMRegistrar.register(context, new String[]{"YOUR_GCM_SENDER_ID"});
        } else {
        	// Device is already registered on GCM, check server.
            if (GCMRegistrar.j(context)) {
                String message = context.getString(R.string.already_registered);
                String msg = GcmHelper.getPreference(context, "PREFERENCE_GCM_COMMONLOG");
                msg = msg + message;
                GcmHelper.putPreference(context, "PREFERENCE_GCM_COMMONLOG", msg);
                } else {
                // Try to register again, but not in the UI thread.
                // The task is cancelled in unregister().
                registerTask = new RegisterTask(this, regId);   
                registerTask.execute(new Void[]{null, null, null});
                }
        	}
        }
	
	 public void unregister() {
        	if (registerTask != null) {
        		registerTask.cancel(true);
        	}
        	try {
        		GCMRegistrar.d(context);
        		} catch (Exception ex) {
	        	}
	        }
	    }
