/*
 * Runs the screen-share service's main screen. It chooses a portrait or landscape layout, binds
 * the status header, the device lists and the on/off switch, and turns commands carried in launch
 * intents into dialogs. onCreate builds the views and handles the first intent. onStart, onResume
 * and onConfigurationChanged then start the background tasks, threads and timers that scan for and
 * load devices; those helper objects act back on the activity through the static accessors at the
 * end of the class. Each background job is guarded by a lock around a null check, so it starts at
 * most once until its field is set back to null through a static setter. Device data is held
 * twice: raw DeviceInfo objects in devices under deviceListLock, and display maps in deviceInfos,
 * which is the data of the list adapter.
 */
package com.galvalia.screenshare.service.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import unnamed.DeviceInfo;
import unnamed.InfoLoadTask;
import unnamed.DeviceStatusNames;
import unnamed.ConfigAccessors;
import unnamed.StateNames;
import unnamed.DeviceManager;
import unnamed.ScreenShareManager;
import unnamed.MainActivityCallback;
import unnamed.ServiceSwitchThread;
import unnamed.ShowDialogRunnable;
import unnamed.StatusTask;
import unnamed.DownloadAlertDialog;
import unnamed.SimpleAlertDialog;
import unnamed.MyAlertDialog;
import unnamed.SelectionDialog;
import unnamed.WirelessTypeDialog;
import unnamed.ScreenAsyncTask;
import unnamed.RetrySearchTask;
import unnamed.StatusDialog;
import unnamed.UpdateDeviceListThread;
import unnamed.DeviceUtils;
import unnamed.MainActivityDialogListener;
import unnamed.DismissDialogTask;
import unnamed.SettingsClient;
import unnamed.ProgressHandler;
import unnamed.SwitchConnectionCancelListener;
import unnamed.DialogOkListener;
import unnamed.ServiceCancelListener;
import unnamed.ServiceOkListener;
import unnamed.StopConnectListener;
import unnamed.EmptyClickListener;
import unnamed.DeviceClickListener;
import unnamed.DeviceOptionsListener;
import unnamed.ForgetDeviceListener;
import unnamed.ProgressCancelListener;
import unnamed.ConnectProgressListener;
import unnamed.ProgressDismissListener;
import unnamed.DeviceListUpdater;
import unnamed.DeviceComparator;
import unnamed.ScanStartRunnable;
import unnamed.DeviceLongClickListener;
import unnamed.SettingsHandler;
import unnamed.ActivityLaunchThread;
import unnamed.DialogCancelListener;
import unnamed.NotConnectedClickListener;

public class MainActivity extends ServiceActivity implements View.OnClickListener {
	/**
	 * Shows one row per known device, using deviceAdapter. It starts out invisible after
	 * initViews.
	 */
	private ListView deviceList;
	/**
	 * Holds a single fixed row with the "no device found" text, built in initViews.
	 */
	private ListView tipList;

	private AnimationDrawable scanAnimation;
	/**
	 * Set by startDeviceLoadTask under taskLock. While it is non-null no second load task starts;
	 * setDeviceLoadTask resets it.
	 */
	private InfoLoadTask deviceLoadTask = null;

	private ImageView scanIcon;
	private LinearLayout scanningLayout;

	/**
	 * This field and the next two hold "on" or "off". refreshWirelessStatus writes them, and other
	 * classes read them through the static getters.
	 */
	private String bluetoothStatus = "off";
	private String wifiConnectionStatus = "off";
	private String hotspotStatus = "off";
	/**
	 * Network status text from ServiceApplication, written by refreshWirelessStatus and displayed
	 * by showWirelessStatus.
	 */
	private String wirelessType;

	private TextView statusMessage;
	private TextView statusTitle;
	private TextView deviceNameView;
	private TextView wirelessTypeLabel;

	private TextView wirelessModeLabel;

	private Object taskLock = new Object();
	/**
	 * Built in initViews over deviceInfos with the "name" and "status" keys, and rebuilt whenever
	 * initViews runs again.
	 */
	private SimpleAdapter deviceAdapter = null;
	/**
	 * Guards devices. It is also handed out through getDeviceListLock, so code outside this class
	 * can lock it too.
	 */
	private Object deviceListLock = new Object();

	/**
	 * Raw DeviceInfo entries. setDeviceList replaces them and keeps them sorted by
	 * DeviceComparator.
	 */
	private List devices = new ArrayList<DeviceInfo>();
	private ImageButton settingsButton;
	private ImageButton refreshButton;
	/**
	 * True while the connection-request dialog from showNotConnectedDialog is up.
	 * showConfirmDialog ignores new requests while it is set, and dismissAllDialogs clears it.
	 */
	private boolean dialogShowing = false;
	/**
	 * Set by showReconnectPrompt so a second reconnect prompt is not stacked on the first. It is
	 * cleared only through setConfirmShowing.
	 */
	private boolean confirmShowing = false;

	private android.app.AlertDialog notConnectedDialog = null;
	/**
	 * One-shot timer that dismisses the connection-request dialog after 60 seconds.
	 */
	private Timer dialogTimer = null;
	private android.app.AlertDialog confirmDialog = null;

	/**
	 * Maps with "name" and "status" keys that back deviceAdapter. Its monitor also serializes
	 * refreshDeviceList.
	 */
	private ArrayList deviceInfos = new ArrayList();
	/**
	 * True only while refreshDeviceList is building rows. Other classes read it through
	 * isUpdatingList.
	 */
	private boolean updatingList = false;
	/**
	 * Set once by finish(). After that refreshDeviceList returns at once.
	 */
	private boolean closing = false;

	private SettingsClient settingsClient;
	/**
	 * Device list loader thread, started at most once by loadDevice under threadLock and reset
	 * through setLoaderThread.
	 */
	private Thread loaderThread = null;
	private Object threadLock = new Object();
	private WirelessTypeDialog wirelessDialog = null;
	private SelectionDialog helpDialog = null;
	private AlertDialog normalPromptDialog = null;

	private Object scanLock = new Object();
	/**
	 * Snapshot of the service's on state, taken each time initViews runs.
	 */
	public boolean switchOn;

	private Object stateLock = new Object();
	private MyAlertDialog alertDialog;
	public Handler messageHandler = new ProgressHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(
			this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new DeviceLongClickListener(
			this);
	private ProgressDialog progressDialog;
	private SlipButton switchButton;
	/**
	 * Handed to settingsClient in onResume.
	 */
	private Handler uiHandler = new SettingsHandler(this);
	private SimpleAlertDialog settingsDialog = null;

	private StatusTask scanTask = null;
	private Object scanTaskLock = new Object();
	/**
	 * Starts true so onStart may show the setup dialog. Service commands 1, 2, 4 and 5 clear it.
	 */
	private boolean setupShown = true;
	private Object overlayLock = new Object();
	/**
	 * Written only under overlayLock, through setOverlay, and read under the same lock in
	 * refitOverlay.
	 */
	private StatusDialog overlayDialog = null;
	private Object timerLock = new Object();
	/**
	 * One-shot retry timer created by startRetryTimer and cleared by cancelTimer.
	 */
	private Timer timer = null;

	private ScreenAsyncTask wifiScanTask = null;

	private Object wifiScanLock = new Object();

	/**
	 * While non-null, showUpdateDialog does not build another download dialog.
	 */
	private DownloadAlertDialog updateDialog;
	private Object updateLock = new Object();

	/**
	 * Schedules a single RetrySearchTask to run 1500 ms later. Because of the null check, repeated
	 * onStart calls do not stack timers until cancelTimer or setTimer clears the field.
	 */
	private void startRetryTimer() {
		synchronized (timerLock) {
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new RetrySearchTask(this), 1500);
			}
		}
	}

	/**
	 * States 2 and 3 show the host name in black as the reason. An empty or blank host name falls
	 * back to the state 1 title and the not-connected reason in red. Any other state always uses
	 * the state 1 title and a red message. A null tipMessage is replaced there by the manager's
	 * own reason. For example, state 3 with host name "  " trims to empty and gives the state 1
	 * title in red.
	 */
	private void showStatusTip(int state, int status, String tipMessage) {
		String title = StateNames.stateName(state);
		// The core manager stores the title of the raw state, even when the displayed title falls
		// back to state 1 below. onStart later reads this value back.
		ServiceApplication.instance.coreManager
				.setStatusText(StateNames.stateName(state));

		int color = Color.RED;
		if (state == 3 || state == 2) {

			tipMessage = ScreenShareManager.getInstance().getHostName();
			if (tipMessage == null || TextUtils.isEmpty(tipMessage.trim())) {
				ServiceApplication.instance.coreManager
						.setReason(ConfigAccessors.getNotConnectedReason());
				AppLog.info("hu test", "updatenot Connect");
				title = StateNames.stateName(1);
				tipMessage = ConfigAccessors.getNotConnectedReason();
			} else {

				color = Color.BLACK;
				ServiceApplication.instance.coreManager.setReason(tipMessage);
			}
		} else {
			title = StateNames.stateName(1);
			AppLog.info("MainActivity", "-->tipMessage = " + tipMessage);
			if(tipMessage ==null){
				tipMessage = ScreenShareManager.getInstance().getNotConnectedReason();
			}
			ServiceApplication.instance.coreManager.setReason(tipMessage);
		}

		setStatus(title, tipMessage, color);
	}

	/**
	 * Asks whether to stop a pending connection to d. Stop goes to StopConnectListener and Cancel
	 * to EmptyClickListener. Other classes reach it through the static showConfirmDialog.
	 */
	private void showStopConnectingDialog(final DeviceInfo d) {
		String message = String.format(
				ServiceResources.getAuthDialogMessage(), d.name);
		new android.app.AlertDialog.Builder(this)
				.setTitle(ServiceResources.getAuthDialogTitle())
				.setMessage(message)
				.setPositiveButton(ServiceResources.getStop(),
						new StopConnectListener(this, d))
				.setNegativeButton(ServiceResources.getCancel(),
						new EmptyClickListener(this)).show();

	}

	/**
	 * Chooses one of three outcomes. If policy is not permitted and saveIgnoredOption is set, an
	 * info dialog explains why the request cannot proceed. In state 2 only a toast appears.
	 * Otherwise a connection-request dialog with OK and Cancel is shown, and it marks the core
	 * manager busy. Device names in every message are cut to 20 characters.
	 */
	private void showNotConnectedDialog(final DeviceInfo d,
			boolean saveIgnoredOption) {
		AppLog.info("MainActivity",
				"notConnectedDialog;mCanNotConnFromPhone != null=="
						+ (notConnectedDialog != null));

		int serviceState = ScreenShareManager.getInstance().getServiceState();
		DeviceInfo currentDeviceInfo = ScreenShareManager.getInstance()
				.getCurrentDeviceInfo();
		AppLog.info("MainActivity",
				"notConnectedDialog, ServiceState = " + serviceState
						+ ", currentDeviceInfo : " + currentDeviceInfo);
		if (!ServiceApplication.instance.isPolicyPermitted()
				&& saveIgnoredOption) {

			// State 3 with a different current device offers to switch the connection. The current
			// device name is formatted first, then the requested one.
			if (serviceState == 3 && currentDeviceInfo != null
					&& !d.name.equals(currentDeviceInfo.name)) {
				/*
				 * Show a cancelable dialog and state the reason why this
				 * connection is not started.
				 */
				String message = String.format(
						ServiceResources.getSwitchConnectionContent(),
						abbreviate(currentDeviceInfo.name, 20),
						abbreviate(d.name, 20));
				notConnectedDialog = new android.app.AlertDialog.Builder(this)
						.setTitle(ServiceResources.getSwitchConnectionTitle())
						.setMessage(message)
						.setOnCancelListener(new SwitchConnectionCancelListener(this))
						.setNegativeButton(ServiceResources.getOk(),
								new DialogOkListener(this)).create();
				notConnectedDialog.show();

			} else {
				String message;
				/*
				 * An incoming request is received while sharing to a
				 * different device.
				 */
				if (serviceState == 2
						&& currentDeviceInfo != null
						&& !d.name.equals(currentDeviceInfo.name)) {
					message = String
							.format(ServiceResources
									.getNotConnectedDisconnectTip(),
									abbreviate(d.name, 20),
									abbreviate(currentDeviceInfo.name, 20));
				} else {
					message = ServiceResources.getNotConnectBtServerDialog();
				}
				notConnectedDialog = new android.app.AlertDialog.Builder(this)
						.setTitle(ServiceResources.getNotConnectedDialogTitle())
						.setMessage(message)
						.setOnCancelListener(new ServiceCancelListener(this))
						.setNegativeButton(ServiceResources.getOk(),
								new ServiceOkListener(this)).create();

				notConnectedDialog.show();
			}
		} else if (serviceState == 2) {
			Toast.makeText(this,
					ServiceResources.getCannotConnectToOtherDevice(),
					Toast.LENGTH_LONG).show();

		} else {
			String message;
			if (serviceState == 3
					&& currentDeviceInfo != null
					&& !d.name.equals(currentDeviceInfo.name)) {
				message = String
						.format(ServiceResources
								.getNotConnectedDisconnectTip(),
								abbreviate(d.name, 20),
								abbreviate(currentDeviceInfo.name, 20));
			} else {
				message = String.format(ServiceResources
						.getNotConnectedDialogMessage(), abbreviate(
						d.name, 20));
			}

			// Busy and dialogShowing stay set until dismissAllDialogs or the dialog listeners
			// reset them.
			ServiceApplication.instance.coreManager.setBusy(true);
			dialogShowing = true;

			AlertDialog dialog = new android.app.AlertDialog.Builder(this)
					.setTitle(ServiceResources.getConnectionRequestTitle())
					.setMessage(message)
					.setOnCancelListener(
							new DialogCancelListener(this,
									saveIgnoredOption))
					.setPositiveButton(
							ServiceResources.getOk(),
							new NotConnectedClickListener(this,
									saveIgnoredOption, d))
					.setNegativeButton(ServiceResources.getCancel(),
							new MainActivityDialogListener(this,
									saveIgnoredOption))
					.create();
			dialog.show();
			// Stored so dismissAllDialogs and the static getter can reach the dialog later.
			confirmDialog = dialog;

			// Requests that came with saveIgnoredOption get no auto-dismiss timer.
			if (saveIgnoredOption) {
				return;
			}

			try {
				// After 60000 ms DismissDialogTask runs. cancelDialogTimer stops it when dialogs
				// are dismissed sooner.
				dialogTimer = new Timer();
				dialogTimer.schedule(new DismissDialogTask(this), 60000);
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Handles a command only when the intent carries a DialogControlCommand extra. A null intent
	 * just logs.
	 */
	private void processCommandFromService(Intent intent) {
		if (intent == null) {
			AppLog.info("MainActivity",
					"processCommandFromService, intent is null, return");
			return;
		}
		int dialogControlCommand = intent.getIntExtra(
				"DialogControlCommand", 0);
		AppLog.info("MainActivity",
				"processCommandFromService, DialogControlCommand = "
						+ dialogControlCommand);
		// Commands 1, 2, 4 and 5 clear setupShown, so onStart will not also show the setup dialog. A
		// missing extra defaults to 0 and only logs.
		switch (dialogControlCommand) {
			case 1 :
				setupShown = false;
				showConfirmDialog(intent);
				break;

			case 2 :
				setupShown = false;
				handleDisconnect(intent);
				break;

			case 4 :
				setupShown = false;
				// The "title" extra is passed as the first argument and "content" as the second.
				// String.valueOf turns a missing content into the text "null". show_checkbox is
				// passed as the cancelable flag.
				showAlertDialogInternal(intent.getStringExtra("title"),
						String.valueOf(intent.getCharSequenceExtra("content")),
						intent.getBooleanExtra("show_checkbox", false), false);
				break;

			case 5 :
				setupShown = false;
				showUpdateDialog();
				break;

			default :
				AppLog.info("MainActivity",
						"processCommandFromService, invalid DialogControlCommand = "
								+ dialogControlCommand);
				break;
		}
		// Removing the extra means a second pass over the same intent object, such as getIntent()
		// after a recreate, reads 0 and only logs.
		intent.removeExtra("DialogControlCommand");
	}

	/**
	 * Stores the overlay under overlayLock so refitOverlay never sees a half-set reference.
	 */
	private void setOverlay(StatusDialog dlg) {
		synchronized (overlayLock) {
			overlayDialog = dlg;
		}
	}

	/**
	 * Only the titles of states 2 and 3 get their message cut. A 25-character host name, for
	 * example, becomes its first 20 characters plus "...". The color applies to the message only,
	 * not the title.
	 */
	private void setStatus(String title, String msg, int color) {
		statusTitle.setText(title);
		if (title.equals(StateNames.stateName(3))
				|| title.equals(StateNames.stateName(2))) {

			msg = abbreviate(msg, 20);
		}
		statusMessage.setText(msg);
		statusMessage.setTextColor(color);
	}

	/**
	 * Posts ShowDialogRunnable to the UI thread, so background tasks and timers can call this
	 * safely.
	 */
	private void showAlertDialogCommon(String message, String errorCode,
			boolean retry) {
		AppLog.info("MainActivity", "showAlertDialogCommon, show MyAlertDialog");
		this.runOnUiThread(new ShowDialogRunnable(this, message, errorCode,
				retry));
	}

	private void showAlertDialogInternal(String message, String errorCode,
			boolean cancelable, boolean needRetry) {
		// The dialog is shown only when DeviceUtils.getShowSetupTip returns true. The cancelable
		// flag is passed on as the retry argument.
		if (!DeviceUtils.getShowSetupTip(this)) {
			AppLog.info("MainActivity",
					"showAlertDialogInternal, donnot show MyAlertDialog");
			return;
		}
		AppLog.info("MainActivity",
				"showAlertDialogInternal, show MyAlertDialog");
		showAlertDialogCommon(message, errorCode, cancelable);
	}

	/**
	 * Replaces the raw list and re-sorts it under deviceListLock without touching any view.
	 * refreshDeviceList renders the new contents separately.
	 */
	private void setDeviceList(List data) {
		synchronized (deviceListLock) {
			devices.clear();
			devices.addAll(data);
			Collections.sort(devices, new DeviceComparator(this));
		}
	}

	/**
	 * Clears the field so a later startRetryTimer can schedule again. Exceptions from cancel are
	 * printed, not thrown.
	 */
	private void cancelTimer() {
		try {
			synchronized (timerLock) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Opens an item menu titled with the abbreviated device name. Taps are handled by
	 * DeviceOptionsListener for that device.
	 */
	private void showDeviceMenu(DeviceInfo deviceInfo) {
		String menuTitle = String.format(
				ServiceResources.getDeviceStatusConnecting(), abbreviate(
						deviceInfo.name, 20), abbreviate(deviceInfo.name, 20));
		AlertDialog deviceMenu = new android.app.AlertDialog.Builder(this)
				.setTitle(abbreviate(deviceInfo.name, 20))
				.setItems(ServiceResources.getConnectedItemId(),
						new DeviceOptionsListener(this, deviceInfo)).create();

		deviceMenu.show();
	}

	/**
	 * Reads the deviceName and deviceId extras and returns when either is empty. Without
	 * isConnectedOther, a request produces a connection dialog only while the service is
	 * communicating and no such dialog is open. In state 3, a request whose address matches the
	 * current device is ignored, and a current device with an empty address counts as different.
	 * If the current device is null in state 3, nothing is shown. With isConnectedOther set, the
	 * reconnect prompt is shown unless one is already up.
	 */
	private void showConfirmDialog(Intent intent) {
		String callerName = intent.getStringExtra("deviceName");
		String callerID = intent.getStringExtra("deviceId");
		AppLog.info("MainActivity",
				"showConfirmDialog, deviceName = " + callerName
						+ ", isDialogShowing = " + dialogShowing);
		if (TextUtils.isEmpty(callerName) || TextUtils.isEmpty(callerID)) {
			return;
		}
		DeviceInfo d = null;
		boolean isConnectedOther = intent.getBooleanExtra("isConnectedOther",
				false);
		if (isConnectedOther == false) {
			d = new DeviceInfo();
			d.name = callerName;
			d.address = callerID;
			if (ScreenShareService.isCommunicating()) {
				if (!dialogShowing) {
					if (ScreenShareManager.getInstance().getServiceState() == 3) {

						DeviceInfo currentDeviceInfo = ScreenShareManager
								.getInstance().getCurrentDeviceInfo();
						if (currentDeviceInfo != null) {
							String currentAddress = currentDeviceInfo.address;
							if (!TextUtils.isEmpty(currentAddress)) {
								if (!currentAddress.equals(d.address)) {
									showNotConnectedDialog(d, false);
								}
							} else {
								showNotConnectedDialog(d, false);
							}

						}
					} else {
						if (d != null) {
							showNotConnectedDialog(d, false);
						}

					}
				}
			}
		} else {
			if (!confirmShowing) {
				d = new DeviceInfo();
				d.name = callerName;
				d.address = callerID;
				showReconnectPrompt(d);
			}
		}
		return;
	}

	/**
	 * Called after a configuration change. Only an overlay that is showing is resized.
	 */
	private void refitOverlay() {
		synchronized (overlayLock) {
			if (overlayDialog != null) {
				if (overlayDialog.isShowing()) {
					overlayDialog.fitScreenWidth();
				}
			}
		}
	}

	/**
	 * In state 3 the title text combines the device with the host name, which becomes an empty
	 * string when missing. Otherwise the remembered-device message names the device twice. Menu
	 * taps go to ForgetDeviceListener.
	 */
	private void showConnectedMenu(DeviceInfo deviceInfo) {
		String menuTitle;
		if (ScreenShareManager.getInstance().getServiceState() == 3) {
			String message = ServiceResources.getNotConnectedDisconnectTip();
			String name = ScreenShareManager.getInstance().getHostName();
			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			menuTitle = String.format(message, abbreviate(deviceInfo.name, 20),
					abbreviate(name, 20));
		} else {
			menuTitle = String.format(ServiceResources.getRememberedDialogMessage(), abbreviate(deviceInfo.name, 20), abbreviate(
					deviceInfo.name, 20));
		}
		AlertDialog deviceMenu = new android.app.AlertDialog.Builder(this)
				.setTitle(abbreviate(deviceInfo.name, 20))
				.setItems(ServiceResources.getRememberedItemId(),
						new ForgetDeviceListener(this, deviceInfo))
				.create();

		deviceMenu.show();
	}

	/**
	 * The intent's extras are not read; every tracked dialog is closed.
	 */
	private void handleDisconnect(Intent intent) {
		dismissAllDialogs();
	}

	/**
	 * Runs StatusTask with a single empty-string argument, only when no scan task is held.
	 * setScanTask resets the field.
	 */
	private void startScanTask() {
		synchronized (scanTaskLock) {
			if (scanTask == null) {
				scanTask = new StatusTask(this);
				scanTask.execute(new String[]{""});
			}
		}
	}

	/**
	 * Without a current device the tip template is shown as is, unformatted. confirmShowing is set
	 * before show, and Yes starts ConnectProgressListener for d.
	 */
	private void showReconnectPrompt(final DeviceInfo d) {
		DeviceInfo currentDeviceInfo = ScreenShareManager.getInstance()
				.getCurrentDeviceInfo();
		String message = ServiceResources.getNotConnectedDisconnectTip();
		if (currentDeviceInfo != null) {
			message = String.format(message, abbreviate(d.name, 20),
					abbreviate(currentDeviceInfo.name, 20));
		}
		confirmShowing = true;
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this).setTitle("ScreenShare").setMessage(message)
				.setOnCancelListener(new ProgressCancelListener(this));
		builder.setPositiveButton(ServiceResources.getYes(),
				new ConnectProgressListener(this, d));
		builder.setNegativeButton(ServiceResources.getNo(),
				new ProgressDismissListener(this));
		builder.show();
	}

	/**
	 * At most one ScreenAsyncTask runs until setScreenAsyncTask clears the field. onStart calls
	 * this on every start.
	 */
	private void startWifiScan() {
		synchronized (wifiScanLock) {
			if (wifiScanTask == null) {

				wifiScanTask = new ScreenAsyncTask(this);
				wifiScanTask.execute();
			}
		}
	}

	/**
	 * The switch reflects the manager's on state at the time of the call. Later toggles go through
	 * MainActivityCallback.
	 */
	private void initSwitch() {
		switchButton = (SlipButton) findViewById(ServiceResources
				.getServiceStatusId());
		switchButton.setBitmaps(ServiceResources.getButtonOnDefaultId(),
				ServiceResources.getButtonOnDefaultId());
		if (ScreenShareManager.getInstance().isOn()) {
			switchButton.setSwitchState(true);
		} else {
			switchButton.setSwitchState(false);
		}
		switchButton.setOnSwitchListener(new MainActivityCallback(this));

	}

	/**
	 * Synchronized on the activity, as is cancelDialogTimer. The nested call works because Java
	 * monitors are reentrant. A dialog is dismissed only if it is showing. notConnectedDialog and
	 * confirmDialog keep their reference when not showing, while normalPromptDialog is cleared
	 * either way. Busy and dialogShowing are reset at the end in every case.
	 */
	private synchronized void dismissAllDialogs() {
		if (notConnectedDialog != null) {
			try {
				if (notConnectedDialog.isShowing()) {
					AppLog.info("MainActivity",
							"notConnectedDialog; to dismiss mCanNotConnFromPhone");
					notConnectedDialog.dismiss();
					notConnectedDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				notConnectedDialog = null;
			}
		}
		cancelDialogTimer();
		if (confirmDialog != null) {
			try {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
					// The update thread is started with false only when a showing confirm dialog
					// was dismissed here.
					ScreenShareService.startUpdateThread(false);
					confirmDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				confirmDialog = null;
			}
		}
		try {
			if (confirmDialog != null) {
				if (confirmDialog.isShowing()) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			confirmDialog = null;
		}
		if (normalPromptDialog != null) {
			AlertDialog dialog = normalPromptDialog;
			normalPromptDialog = null;
			try {
				if (dialog.isShowing()) {
					AppLog.info("MainActivity",
							"onNewIntent; to dismiss normaPromptlDialog");
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ServiceApplication.instance.coreManager.setBusy(false);
		dialogShowing = false;
	}

	/**
	 * Hotspot state is queried only when Wi-Fi is off. With Wi-Fi active, hotspotStatus stays
	 * "off" without a check. The method only updates fields; showWirelessStatus displays them.
	 */
	private void refreshWirelessStatus() {

		bluetoothStatus = DeviceUtils.isBluetoothEnabled() ? "on" : "off";

		wifiConnectionStatus = DeviceUtils.isWifiActive(this) ? "on" : "off";
		AppLog.info("MainActivity", "getWireLessStatus;wfstatusContent="
				+ wifiConnectionStatus + ";");
		hotspotStatus = "off";
		if (wifiConnectionStatus.equals("off")) {
			hotspotStatus = DeviceUtils.isHotspotEnabled() ? "on" : "off";
			AppLog.info("MainActivity", "check hotspot ap = " + hotspotStatus);
		}

		wirelessType = ServiceApplication.instance.getNetworkStatus();

	}

	/**
	 * Also re-enables the refresh button, so this is the point where a refresh counts as finished.
	 */
	private void showWirelessStatus() {
		AppLog.info("MainActivity", "showWireLessStatus;wirelessTypeContent=="
				+ wirelessType);
		wirelessTypeLabel.setText(wirelessType);
		// Network type 1 selects the Bluetooth title and 0 the Wi-Fi title. Any other value leaves
		// the label unchanged.
		if (ScreenShareManager.getInstance().getNetworkType() == 1) {
			wirelessModeLabel
					.setText(ServiceResources.getBluetoothDeviceListTitle());
		} else if (ScreenShareManager.getInstance().getNetworkType() == 0) {
			wirelessModeLabel
					.setText(ServiceResources.getWifiDeviceListTitle());

		}
		enableRefresh();
	}

	/**
	 * Shows the failure dialog only when there is a current device and the service state is not 3.
	 * The device name in the content is cut to 20 characters.
	 */
	private void showConnectFailed() {
		try {
			DeviceInfo deviceInfo = ScreenShareManager.getInstance()
					.getCurrentDeviceInfo();
			if (deviceInfo != null) {
				int serviceState = ScreenShareManager.getInstance()
						.getServiceState();
				AppLog.info(
						"MainActivity",
						"connecteFailedDialog, ServiceState = "
								+ serviceState + ", currentDeviceInfo : "
								+ ScreenShareManager.getInstance()
										.getCurrentDeviceInfo());
				if (serviceState != 3) {
					showAlertDialogCommon(
							ServiceResources.getConnectFailedTitle(),
							String.format(
									ServiceResources.getConnectFailedContent(),
									abbreviate(deviceInfo.name, 20)), false);
				}

			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Swaps the field to null before cancelling, so a second call finds nothing and does nothing.
	 */
	private synchronized void cancelDialogTimer() {
		Timer timer = dialogTimer;
		dialogTimer = null;
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Takes the deviceInfos monitor and then deviceListLock, in that order. Rows are built on the
	 * calling thread and applied through DeviceListUpdater on the UI thread. Null entries are
	 * skipped and names are cut to 20 characters.
	 */
	private void refreshDeviceList() {
		synchronized (deviceInfos) {

			if (closing) {
				return;
			}

			updatingList = true;
			ArrayList list = new ArrayList();

			try {

				synchronized (deviceListLock) {
					int numItems = devices.size();

					DeviceInfo info;
					for (int i = 0; i < numItems; i++) {
						info = (DeviceInfo) devices.get(i);
						if (info != null) {
							HashMap item = new HashMap();
							item.put("name", abbreviate(info.name, 20));
							AppLog.info("MainActivity", "name = " + info.name
									+ ", info.addressBT = " + info.btAddress
									+ ", info.mAddressWifi = " + info.wifiAddress);
							// Types 1 to 5 map to their own status names, and any other value is
							// shown as type 5. For example, type 7 gets
							// DeviceStatusNames.nameOf(5).
							switch (info.type) {
								case 1 :
									item.put("status", DeviceStatusNames.nameOf(1));
									break;

								case 2 :
									item.put("status", DeviceStatusNames.nameOf(2));
									break;

								case 3 :
									item.put("status", DeviceStatusNames.nameOf(3));
									break;

								case 4 :
									item.put("status", DeviceStatusNames.nameOf(4));
									break;

								case 5 :
									item.put("status", DeviceStatusNames.nameOf(5));
									break;

								default :
									item.put("status", DeviceStatusNames.nameOf(5));
									break;
							}
							list.add(item);

						}
					}

				}
				this.runOnUiThread(new DeviceListUpdater(this, list));

			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			// Runs after the catch, so the flag is reset even when building rows fails.
			updatingList = false;

		}
	}

	private void enableRefresh() {
		refreshButton.setEnabled(true);
	}

	/**
	 * Runs again after every layout change, because setContentView replaces all views and each
	 * field here must point at the new ones.
	 */
	private void initViews() {
		switchOn = ScreenShareManager.getInstance().isOn();
		settingsButton = (ImageButton) findViewById(ServiceResources
				.getHelpInfoButtonId());
		deviceNameView = (TextView) findViewById(ServiceResources
				.getDeviceNameId());
		statusTitle = (TextView) findViewById(ServiceResources
				.getConnectionStatusId());
		statusMessage = (TextView) findViewById(ServiceResources
				.getConnectionStatusReasonId());
		wirelessTypeLabel = (TextView) findViewById(ServiceResources
				.getWirelessTypeId());
		refreshButton = (ImageButton) findViewById(ServiceResources
				.getSearchDeviceButtonId());

		deviceList = (ListView) findViewById(ServiceResources.getListId());
		tipList = (ListView) findViewById(ServiceResources.getListNoDeviceId());

		deviceList.setOnItemClickListener(this.itemClickListener);
		deviceList.setOnItemLongClickListener(this.itemLongClickListener);

		scanIcon = (ImageView) findViewById(ServiceResources.getScanningImageId());
		scanningLayout = (LinearLayout) findViewById(ServiceResources
				.getScanLayoutId());
		// The scanning image's background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		scanAnimation = (AnimationDrawable) scanIcon.getBackground();
		ImageButton wirelessNetworkMoreItem = (ImageButton) findViewById(ServiceResources
				.getWirelessNetworkMoreId());
		wirelessModeLabel = (TextView) findViewById(ServiceResources
				.getDeviceListTitleId());
		settingsButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		wirelessNetworkMoreItem.setOnClickListener(this);

		ArrayList itemList = new ArrayList();

		HashMap noDeviceNode = new HashMap();
		noDeviceNode.put("desc", ServiceResources.getNoDeviceFoundText());
		itemList.add(noDeviceNode);

		SimpleAdapter tipAdapter = new SimpleAdapter(this, itemList,
				ServiceResources.getNoDeviceFoundLayoutId(),
				new String[]{"desc"},
				new int[]{ServiceResources.getNoDeviceFoundId()});

		tipList.setAdapter(tipAdapter);

		// The adapter keeps a reference to deviceInfos, so rows come from that shared list, not
		// from a copy.
		deviceAdapter = new SimpleAdapter(this, deviceInfos, ServiceResources
				.getPairedLayoutId(), new String[]{"name", "status"},
				new int[]{ServiceResources.getPairedNameId(),
						ServiceResources.getPairedStatusId()});
		deviceList.setAdapter(deviceAdapter);
		deviceList.setVisibility(View.INVISIBLE);
		ImageView newUi = (ImageView) findViewById(ServiceResources.getNewUiId());
		newUi.setOnClickListener(this);
		initSwitch();
	}

	/**
	 * Shows the refreshed service name, starts the scan task and shows a cancelable loading dialog
	 * unless one is already held. It then starts the loader thread once under threadLock. onResume
	 * and onConfigurationChanged both call it.
	 */
	private void loadDevice() {
		final String name = DeviceManager.getInstance().refreshServiceName();
		deviceNameView.setText(abbreviate(name, 20));
		if (ScreenShareManager.getInstance().getNetworkType() == 1) {
			wirelessModeLabel
					.setText(ServiceResources.getBluetoothDeviceListTitle());
		} else if (ScreenShareManager.getInstance().getNetworkType() == 0) {
			wirelessModeLabel
					.setText(ServiceResources.getWifiDeviceListTitle());

		}
		startScanTask();

		// The progress dialog is only created here. setProgressDialog lets other classes clear the
		// field so a later call can show it again.
		if (progressDialog == null) {
			progressDialog = ProgressDialog
					.show(this, "", ServiceResources
							.getLoadingTip(), true);
			progressDialog.setCancelable(true);
		}

		synchronized (threadLock) {
			if (loaderThread == null) {
				loaderThread = new UpdateDeviceListThread(this);
				loaderThread.start();
			}
		}

	}

	/**
	 * The task is executed and then stored while taskLock is still held, so two callers cannot
	 * both start one.
	 */
	private void startDeviceLoadTask() {
		synchronized (taskLock) {
			if (deviceLoadTask == null) {
				InfoLoadTask task = new InfoLoadTask(this);
				task.execute();
				deviceLoadTask = task;
			}
		}
	}

	/**
	 * Posts ScanStartRunnable only when the scanning layout is not visible and the manager reports
	 * a search in progress.
	 */
	private void showScanning() {
		AppLog.info("MainActivity", "showScanning()");
		if (scanningLayout.getVisibility() != View.VISIBLE
				&& ScreenShareManager.getInstance().isSearching()) {

			this.runOnUiThread(new ScanStartRunnable(this));

		}

	}
	
	/**
	 * Touches views directly, so it must run on the UI thread. It stops the animation only when no
	 * search is running.
	 */
	private void hideScanning() {
		if (scanningLayout.getVisibility() != View.GONE
				&& !ScreenShareManager.getInstance().isSearching()) {
			scanAnimation.stop();
			scanningLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * When width exceeds height, 80 pixels are subtracted. A 1280x720 display gives 1200; a
	 * 720x1280 display gives 720.
	 */
	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		if (width > dm.heightPixels) {
			width = width - 80;
		}

		return width;
	}

	/**
	 * Orientations other than landscape and portrait leave the current content view in place.
	 */
	private void setOrientationLayout() {
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE :

				setContentView(ServiceResources.getMainLandscapeLayoutId());

				break;

			case Configuration.ORIENTATION_PORTRAIT :

				setContentView(ServiceResources.getMainLayoutId());

				break;

			default :
				break;
		}
	}

	/**
	 * The download link is a market URI built from the application's package name. The dialog is
	 * built and shown only while updateDialog is null.
	 */
	private void showUpdateDialog() {
		synchronized (updateLock) {
			if (updateDialog == null) {
				String title = ServiceResources
						.getNeedDownloadScreenshareTitle();
				String content = ServiceResources
						.getNeedDownloadScreenshareContent();
				String downloadLink = "market://details?id="
						+ ServiceApplication.instance.app.getPackageName();
				updateDialog = new DownloadAlertDialog(this, this, title,
						content, downloadLink);
				updateDialog.show();
			}
		}
	}

	// abbreviate the string
	public String abbreviate(String name, int len) {
		// Null or empty input gives "". Otherwise the name is trimmed first. For len 20, a
		// 20-character name is returned whole, and a 23-character name becomes its first 20
		// characters plus "...", so 23 characters in total.
		String result = "";
		if (TextUtils.isEmpty(name)) {
			return result;
		}
		name = name.trim();
		if (name.length() > len) {
			result = name.substring(0, len);
			result = result + "...";
		} else {
			result = name;
		}

		return result;

	}

	/**
	 * The dialog is shown before the thread starts, and ServiceSwitchThread receives it along with
	 * the target state.
	 */
	public void switchService(boolean on) {

		// Nothing happens when the requested state already matches isOn(). The progress dialog is
		// handed to ServiceSwitchThread.
		if (ScreenShareManager.getInstance().isOn() != on) {
			ProgressDialog dialog = ProgressDialog.show(this, "", ServiceResources
					.getLoadingTip(), true);
			ServiceSwitchThread switchThread = new ServiceSwitchThread(this,
					dialog, on);
			switchThread.start();
		}
	}

	@Override
	public void finish() {
		// The flag makes later calls no-ops and also stops refreshDeviceList from running after
		// finish.
		if (!closing) {
			closing = true;
			super.finish();
		}
	}

	/**
	 * The settings and wireless dialogs open only while their fields are null, which the static
	 * setters reset. The refresh button starts ActivityLaunchThread. The new-UI image sends code
	 * 300 with "Ping" only when the sharing flag is set.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ServiceResources.getHelpInfoButtonId()) {
			if (settingsDialog == null) {

				settingsDialog = new SimpleAlertDialog(this,
						this);
				settingsDialog.show();
			}
		} else if (id == ServiceResources.getSearchDeviceButtonId()) {
			new ActivityLaunchThread(this).start();
		} else if (id == ServiceResources.getWirelessNetworkMoreItemId()) {
			if (wirelessDialog == null) {
				wirelessDialog = new WirelessTypeDialog(this,this);
				wirelessDialog.setTitle(ServiceResources.getWirelessNetwork());
				wirelessDialog.show();
			}
		} else if (id == ServiceResources.getNewUiId()) {
			if (ServiceConfig.isSharingFlag()) {

				ScreenShareService
						.sendResult(300, "Ping");
				Toast.makeText(this, "Send Ping to remote device",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout must be replaced before initViews, because findViewById has to see the new
		// views.
		setOrientationLayout();
		initViews();
		// The task and thread starts do nothing while earlier ones are still held in their fields.
		startDeviceLoadTask();
		loadDevice();
		// An open overlay is fitted to the new screen width after the new layout is built.
		refitOverlay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info("MainActivity", "MainActivity.onCreate");
		// The layout is set before initViews looks up its views. The first intent is handled here;
		// later ones arrive through onNewIntent.
		setOrientationLayout();

		settingsClient = new SettingsClient(this,
				"com.galvalia.screenshare.MainActivity",
				"com.galvalia.screenshare.activity");
		initViews();
		processCommandFromService(getIntent());

	}

	@Override
	protected void onDestroy() {
		// Stops the pending retry search so it cannot run after the activity is gone.
		cancelTimer();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		AppLog.info("MainActivity", "onNewIntent; intent=" + intent);
		// Handled before super. getIntent() still returns the original intent, because setIntent
		// is not called.
		processCommandFromService(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		AppLog.debug("MainActivity", "MainActivity, onPause");
		// The settings client's handler is set only between onResume and onPause.
		settingsClient.setHandler(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.info("MainActivity",
				"MainActivity, onResume start");

		AppLog.info("MainActivity", "ScreenShare Service Version: " + ServiceApplication.instance.getServiceVersionName());

		// Loading starts on each resume; the guards in these methods keep it from running twice at
		// once.
		startDeviceLoadTask();

		loadDevice();

		settingsClient.setHandler(uiHandler);

		AppLog.info("MainActivity", "MainActivity, onResume end");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the status saved in the core manager by showStatusTip, so the header survives
		// the activity being recreated.
		startWifiScan();

		String tipMessage = ServiceApplication.instance.coreManager.getReason();
		String title = ServiceApplication.instance.coreManager.getStatusText();

		// With no saved reason, the header falls back to the state 1 title and the default
		// not-connected reason.
		if (tipMessage == null || TextUtils.isEmpty(tipMessage)) {
			tipMessage = ConfigAccessors.getNotConnectedReason();
			title = StateNames.stateName(1);
		}

		// Only the connected and connecting titles are drawn in black; all others in red.
		if (title.equals(ServiceResources
				.getConnected()) || title.equals(ServiceResources
						.getConnecting())) {
			setStatus(title, tipMessage, Color.BLACK);
		} else {
			setStatus(title, tipMessage, Color.RED);
		}

		// The setup dialog appears only in state 1 and only when no service command has cleared
		// setupShown.
		if (1 == ScreenShareManager.getInstance().getServiceState() && setupShown) {

			AppLog.info("MainActivity",
					"MainActivity, onResume Service is not connected, show setup dialog");

			showAlertDialogInternal(
					ServiceResources.getSetupDialogTitle(),
					ServiceResources.getSetupDialogContent(), true, false);
		}

		startRetryTimer();

	}

	@Override
	protected void onStop() {
		AppLog.info("MainActivity", "onStop");
		// Closing dialogs here also clears the busy flag, so a stopped screen never leaves the
		// service marked busy.
		dismissAllDialogs();

		super.onStop();
	}

	/**
	 * These static accessors give helper classes in other packages direct access to private state.
	 * They add no locking of their own beyond what the wrapped methods do.
	 */
	public static android.app.AlertDialog getConfirmDialog(MainActivity a) {
		return a.confirmDialog;
	}

	public static void setConfirmDialog(MainActivity a, android.app.AlertDialog dialog) {
		a.confirmDialog = dialog;
	}

	public static void setNotConnectedDialog(MainActivity a, android.app.AlertDialog dialog) {
		a.notConnectedDialog = dialog;
	}

	public static SimpleAdapter getDeviceAdapter(MainActivity a) {
		return a.deviceAdapter;
	}

	public static ArrayList getDeviceInfos(MainActivity a) {
		return a.deviceInfos;
	}

	public static ListView getDeviceList(MainActivity a) {
		return a.deviceList;
	}

	public static ListView getTipList(MainActivity a) {
		return a.tipList;
	}

	public static TextView getStatusMessage(MainActivity a) {
		return a.statusMessage;
	}

	/**
	 * Code outside this class should hold this lock while reading the list from getDevices.
	 */
	public static Object getDeviceListLock(MainActivity a) {
		return a.deviceListLock;
	}

	public static List getDevices(MainActivity a) {
		return a.devices;
	}

	public static String getBluetoothStatus(MainActivity a) {
		return a.bluetoothStatus;
	}

	public static String getWifiConnectionStatus(MainActivity a) {
		return a.wifiConnectionStatus;
	}

	public static String getHotspotStatus(MainActivity a) {
		return a.hotspotStatus;
	}

	public static WirelessTypeDialog getWirelessDialog(MainActivity a) {
		return a.wirelessDialog;
	}

	public static void setWirelessDialog(MainActivity a, WirelessTypeDialog dialog) {
		a.wirelessDialog = dialog;
	}

	public static ProgressDialog getProgressDialog(MainActivity a) {
		return a.progressDialog;
	}

	public static void setProgressDialog(MainActivity a, ProgressDialog dialog) {
		a.progressDialog = dialog;
	}

	public static AnimationDrawable getScanAnimation(MainActivity a) {
		return a.scanAnimation;
	}

	public static LinearLayout getScanningLayout(MainActivity a) {
		return a.scanningLayout;
	}

	public static Object getScanLock(MainActivity a) {
		return a.scanLock;
	}

	public static boolean isClosing(MainActivity a) {
		return a.closing;
	}

	public static MyAlertDialog getAlertDialog(MainActivity a) {
		return a.alertDialog;
	}

	public static void setAlertDialog(MainActivity a, MyAlertDialog dialog) {
		a.alertDialog = dialog;
	}

	public static Object getStateLock(MainActivity a) {
		return a.stateLock;
	}

	public static Object getThreadLock(MainActivity a) {
		return a.threadLock;
	}

	public static Handler getUiHandler(MainActivity a) {
		return a.uiHandler;
	}

	public static void setLoaderThread(MainActivity a, Thread thread) {
		a.loaderThread = thread;
	}

	public static boolean isDialogShowing(MainActivity a) {
		return a.dialogShowing;
	}

	public static void setDialogShowing(MainActivity a, boolean showing) {
		a.dialogShowing = showing;
	}

	public static boolean isUpdatingList(MainActivity a) {
		return a.updatingList;
	}

	/**
	 * Wraps the private width calculation, including the landscape reduction of 80 pixels.
	 */
	public static int getScreenWidth(MainActivity a) {
		return a.getScreenWidth();
	}

	public static void setConfirmShowing(MainActivity a, boolean showing) {
		a.confirmShowing = showing;
	}

	public static void setDeviceLoadTask(MainActivity a, InfoLoadTask task) {
		a.deviceLoadTask = task;
	}

	public static void setDialogTimer(MainActivity a, Timer timer) {
		a.dialogTimer = timer;
	}

	public static void setHelpDialog(MainActivity a, SelectionDialog dialog) {
		a.helpDialog = dialog;
	}

	/**
	 * Unlike the other setters, this one goes through overlayLock.
	 */
	public static void setOverlayDialog(MainActivity a, StatusDialog dialog) {
		a.setOverlay(dialog);
	}

	public static void setScanTask(MainActivity a, StatusTask task) {
		a.scanTask = task;
	}

	public static void setScreenAsyncTask(MainActivity a, ScreenAsyncTask task) {
		a.wifiScanTask = task;
	}

	public static void setSettingsDialog(MainActivity a, SimpleAlertDialog dialog) {
		a.settingsDialog = dialog;
	}

	public static void setSetupShown(MainActivity a, boolean shown) {
		a.setupShown = shown;
	}

	public static void setTimer(MainActivity a, Timer timer) {
		a.timer = timer;
	}

	public static void setUpdateDialog(MainActivity a, DownloadAlertDialog dialog) {
		a.updateDialog = dialog;
	}

	/**
	 * The same cancellation as onDestroy, exposed to helper classes.
	 */
	public static void cancelTimer(MainActivity a) {
		a.cancelTimer();
	}

	public static void stopDialogTimer(MainActivity a) {
		a.cancelDialogTimer();
	}

	public static void hideScanning(MainActivity a) {
		a.hideScanning();
	}

	public static void showScanning(MainActivity a) {
		a.showScanning();
	}

	public static void refreshWirelessStatus(MainActivity a) {
		a.refreshWirelessStatus();
	}

	public static void showWirelessStatus(MainActivity a) {
		a.showWirelessStatus();
	}

	public static void setStatusText(MainActivity a, String title, String msg, int color) {
		a.setStatus(title, msg, color);
	}

	public static void showStatusTip(MainActivity a, int state, int status, String tipMessage) {
		a.showStatusTip(state, status, tipMessage);
	}

	public static void showConnectFailed(MainActivity a) {
		a.showConnectFailed();
	}

	public static void startScanTask(MainActivity a) {
		a.startScanTask();
	}

	public static void startWifiScan(MainActivity a) {
		a.startWifiScan();
	}

	public static void startDeviceLoadTask(MainActivity a) {
		a.startDeviceLoadTask();
	}

	/**
	 * Only replaces and sorts the raw list; updateDeviceListUI must follow to refresh the rows.
	 */
	public static void updateDeviceList(MainActivity a, List data) {
		a.setDeviceList(data);
	}

	/**
	 * Returns without effect once finish() has run.
	 */
	public static void updateDeviceListUI(MainActivity a) {
		a.refreshDeviceList();
	}

	public static void showDeviceMenu(MainActivity a, DeviceInfo deviceInfo) {
		a.showDeviceMenu(deviceInfo);
	}

	public static void showConnectedMenu(MainActivity a, DeviceInfo deviceInfo) {
		a.showConnectedMenu(deviceInfo);
	}

	/**
	 * Exposes the three-way decision of showNotConnectedDialog to listeners and tasks.
	 */
	public static void showNotConnectedDialog(MainActivity a, DeviceInfo d, boolean saveIgnoredOption) {
		a.showNotConnectedDialog(d, saveIgnoredOption);
	}

	/**
	 * Despite its name, this opens the stop-connecting dialog, not the intent-based confirmation.
	 */
	public static void showConfirmDialog(MainActivity a, DeviceInfo d) {
		a.showStopConnectingDialog(d);
	}

}
