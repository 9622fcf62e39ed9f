package com.galvalia.screenshare.gcm;

import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

// Registers the device on the server off the UI thread.
class RegisterTask extends AsyncTask<Void, Void, Void> {
	final GcmClient owner;
    private final String regId; 
    
    RegisterTask(GcmClient owner, String regId) {
        this.owner = owner;
        this.regId = regId;
        
    }

    /**
     * Runs on a worker thread and blocks through every retry.
     */
    @Override
    protected Void doInBackground(Void... params) {
        
    	boolean registered =
                ServerRegistrar.register(owner.context, regId);
        // This branch is also taken when retries were aborted by interruption.
        if (!registered) {
            // All attempts to register on the server failed,
            // so the device is unregistered from GCM.
            GCMRegistrar.c(owner.context);
        	}	
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread, and only if the task was not cancelled. It clears the owner's
        // reference so that unregister skips a finished task.
        owner.registerTask = null;
        }
    	}
