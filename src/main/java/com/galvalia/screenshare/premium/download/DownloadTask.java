/*
 * Holds the state of one download and drives its notifications and events. startWorker runs a
 * DownloadWorker on a new thread, sharing one DownloadEngine created by the first task. onStart,
 * setProgress and onFinished each update state and post an EventBus event carrying this task.
 * pause and abort cancel the worker and notification and set flags read through synchronized
 * getters. nextAttemptTime and remainingWaitTime compute retry timing from statusCode, retryCount,
 * retryDelay and jitter.
 */
package com.galvalia.screenshare.premium.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.galvalia.screenshare.premium.activity.FragmentDownloadTabs;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.downloader.DownloadEngine;
import com.galvalia.screenshare.premium.downloader.DownloadWorker;
import com.galvalia.screenshare.premium.downloader.RandomHolder;
import com.galvalia.screenshare.premium.downloader.StatusCodes;
import com.galvalia.screenshare.premium.event.EventBus;

import java.io.File;
import java.util.Random;

public class DownloadTask {
	public Context context;
	public String cookies;
	public String url;
	public String name;
	public String contentDisposition;
	public String mimeType;
	public String path;
	public String tag;
	public String errorMessage;
	public long length;
	private int progress;
	private DownloadWorker worker;
	public int statusCode;
	public long lastAttemptTime;
	public volatile boolean running;
	private boolean finished;
	private boolean aborted;
	private volatile boolean paused;
	private int notificationId;
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Shared by every task; created from the context of whichever task is constructed first.
	 */
	private static DownloadEngine engine = null;
    public int retryCount = 0;
    public int retryDelay;
    public int attempts = 0;
    Random random = new Random();
    public boolean cancelled = false;
    /**
     * Random extra delay in ms added to the base delay of a download restart
     */
    public int jitter = RandomHolder.random.nextInt(1001);
	final private static int RETRY_SECONDS = 30;
	
	/**
	 * Ctor
	 */
	public DownloadTask(Context context, String url, String userAgent, String contentDisposition, String mimeType, String cookies, long length) {
		this.context = context;
		this.cookies = cookies;
		if(engine == null) engine = new DownloadEngine(context);
		this.url = url;
		// The display name starts as the URL itself.
		this.name = url;
		this.contentDisposition = contentDisposition;
		this.mimeType = mimeType;
		this.path = null;
		this.length = length;
		this.progress = 0;
		this.worker = null;
		this.errorMessage = null;
		finished = false;
		aborted = false;
		paused = false;
	    random.setSeed(System.currentTimeMillis());
		notificationId = RandomHolder.random.nextInt();
		notification = null;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * Start worker thread
	 */
	public void startWorker() {
		// Cancels any previous worker so only the newest one is referenced by this task.
		if(worker != null) {
			worker.cancel();
		}
		worker = new DownloadWorker(this, engine);
		new Thread(worker).start();
	}
	
	/**
	 * Reset state and start worker thread
	 */
	public void reset() {
		if(worker != null) {
			worker.cancel();
		}
		worker = null;
		errorMessage = null;
		finished = false;
		aborted = false;
		paused = false;
		if(notification != null) {
			notificationManager.cancel(notificationId);
			}
		// A fresh id keeps the new run's notifications apart from the cancelled one.
		notificationId = new Random().nextInt();
		notification = null;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		startWorker();
	}
	
	/**
	 * Set download paused and stop worker thread
	 */
	public synchronized void pause() {
		if(worker != null) {
			worker.cancel();
		}
		if(notification != null) {
			notificationManager.cancel(notificationId);
			}
		// If onFinished runs later, paused keeps progress from being set to 100 and selects the
		// paused title.
		paused = true;
	}
	

	/**
	 * Set download aborted and stop worker thread
	 */
	public synchronized void abort() {
		if(worker != null) {
			worker.cancel();
		}
		if(notification != null) {
			notificationManager.cancel(notificationId);
			}
		aborted = true;
	}

	/**
	 * Remove downloaded file
	 * 
	 * @return if file is successfully removed
	 */
	public boolean deleteFile() {
		boolean result = false;
		File f = (path == null) ? null : new File(path);
		// Only an existing regular file at a non-null path is deleted, and the removal broadcast
		// is sent only when deletion succeeded.
		if(f != null && f.exists() && f.isFile()) {
			result = f.delete();
		}
		if(result) {
			context.sendBroadcast(new Intent("com.galvalia.screenshare.premium.removedownload").putExtra("path", path));
		}
		return result;
	}

	/**
	 * Called when download starts: reset state and show start notification
	 */
	public void onStart() {
		errorMessage = null;
		aborted = false;
		finished = false;
		paused = false;
		progress = 0;
		showStartNotification();
		EventBus.getInstance().post("EVT_DOWNLOAD_ON_START", this);
		// running is set last, after the notification and the start event.
		running = true;
	}

	/**
	 * Called when download is complete
	 * 
	 * @param statusCode  the completion status code
	 */
	public void onFinished(int statusCode) {
		// Any status other than 200 counts as aborted. A 200 while paused leaves progress as it
		// was, so isSuccessful stays false for a paused download.
		if(statusCode == 200) {
			if(this.paused == false) {
				progress = 100;
			}
			errorMessage = null;
		} else {
			aborted = true;
		}
		this.finished = true;
		this.worker = null;
		this.running = false;
		showCompleteNotification();
	    EventBus.getInstance().post("EVT_DOWNLOAD_ON_FINISHED", this);
	}
	
	/**
	 * Get download file name
	 */
	public String getName() { return name; }
	
	/**
	 * Get path the downloaded file
	 */
	public String getPath() { return path; }
	
	/**
	 * Get downloaded file name (path without directory portion)
	 */
	public String getFileName() {
		String name = null;
		if(path == null) {
			name = null;
		} else {
			// For "dir/a.zip" this gives "a.zip"; a path without a slash is returned whole.
			int last = path.lastIndexOf("/");
			if(last >= 0)
				name = path.substring(last + 1);
			else
				name = path;
		}
		
		return name;
	}
	
	/**
	 * Get download progress. The percentage is from 0 to 100
	 */
	public int getProgress() {
		// Negative values read as 0; values above 100 pass through.
		return (progress < 0) ? 0 : progress;
	}

	/**
	 * Set download progress percentage from current item
	 * 
	 * @param progress  percentage downloaded of current item
	 */
	public void setProgress(int progress) {
		this.progress = progress; 
		// Every call posts a progress event, however small the change.
		EventBus.getInstance().post("EVT_DOWNLOAD_ON_PROGRESS", this);
	}

	/**
	 * Get error message
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Set error message
	 */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}
	
	/**
	 * get time until next download retry attempt, -1 if there is none
	 */
	public long remainingWaitTime(long now) {
		long wait = 0;
		// Completed statuses give -1. Status 194 gives the time left until nextAttemptTime, or 0
		// once that time has passed. Every other status gives 0.
		if (StatusCodes.isStatusCompleted(statusCode)) {
			wait = -1;
		} else if (statusCode == 194) {
			long nextTime = nextAttemptTime(now);
			if (nextTime > now) {
				wait = nextTime - now;
			}
		}
		return wait;
	}

	/**
	 * get time for next download retry attempt
	 */
	public long nextAttemptTime(long now) {
		if (retryCount == 0) {
			return now;
		}
		if (retryDelay > 0) {
			return lastAttemptTime + retryDelay;
		}
		// Without an explicit retryDelay the wait doubles per retry: with jitter 500 and
		// retryCount 2 it is 1500 * 30 * 2 = 90000 ms after lastAttemptTime. The product is
		// computed in int, which holds it up to retryCount 16.
		return lastAttemptTime + (jitter + 1000) * RETRY_SECONDS * (1 << (retryCount - 1));
	}
	
	/**
	 * Show start notification
	 */
	private void showStartNotification() {
		notification = new Notification(R.drawable.download_anim, context.getString(R.string.DownloadNotification_DownloadStart), System.currentTimeMillis());
        Context c = context.getApplicationContext();
        Intent notifyIntent = new Intent(c, FragmentDownloadTabs.class);
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notifyIntent, 0);
        notification.setLatestEventInfo(c, context.getString(R.string.DownloadNotification_DownloadInProgress), path, contentIntent);
        // Shown under this task's id; reset, pause and abort cancel it by the same id.
        notificationManager.notify(notificationId, notification);
	}

	/**
	 * Show complete notification
	 */
	private void showCompleteNotification() {
		// The start notification is replaced under the same id.
		if(notification != null)
			notificationManager.cancel(notificationId);

		Context c = context.getApplicationContext();
		String title;
		
		// Paused takes precedence over aborted, so a paused task that ended with a non-200 status
		// still shows the paused title.
		if(paused) {
			title = context.getString(R.string.DownloadNotification_DownloadPaused);
		} else if(aborted) {
			title = context.getString(R.string.DownloadNotification_DownloadAborted);
		} else {
			title = context.getString(R.string.DownloadNotification_DownloadComplete);
		}
		notification = new Notification(R.drawable.stat_sys_download, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notifyIntent = new Intent(c, FragmentDownloadTabs.class);
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notifyIntent, 0);
        notification.setLatestEventInfo(c, path, title, contentIntent);
        notificationManager.notify(notificationId, notification);
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public boolean isFinished() {
		return finished;
	}

	public synchronized boolean isAborted() {
		return aborted;
	}
	
	public boolean isSuccessful() {
		// progress reaches 100 through onFinished with status 200 when not paused, or through
		// setProgress.
		return finished && progress == 100;
	}
	
}
