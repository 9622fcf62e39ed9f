/*
 * Dialog for choosing between Bluetooth (network type 1) and Wi-Fi (type 0) and for opening the
 * matching system settings. onCreate picks the Wi-Fi-mode layout, which adds a hotspot button and
 * status, or the client layout. It reads the current type into wirelessType, checks the matching
 * radio and routes all buttons to WirelessTypeClickListener. That listener calls
 * selectWirelessType or an open-settings method, then dismissSafely. selectWirelessType shows a
 * spinner and runs the switch on a new thread, whose runnable dismisses the spinner.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.service.AppLog;
import com.galvalia.screenshare.service.ServiceConfig;
import com.galvalia.screenshare.service.activity.MainActivity;

public class WirelessTypeDialog extends StatusDialog {
    final MainActivity activity;
    /**
     * Bound in onCreate to the Bluetooth status view and filled with the activity's Bluetooth
     * status.
     */
    private TextView wirelessTypeText;
    /**
     * Bound to the Wi-Fi status view and filled with the Wi-Fi connection status.
     */
    private TextView bluetoothStatusText;
    /**
     * Bound to the hotspot status view only in Wi-Fi mode and null otherwise; openWirelessSettings
     * reads it, and the hotspot button that leads there gets its listener only in Wi-Fi mode.
     */
    private TextView wifiStatusText;
    /**
     * Bound to the Bluetooth-selected radio, which is checked when the type is 1.
     */
    private RadioButton wifiRadio;
    /**
     * Bound to the Wi-Fi-selected radio, which is checked when the type is 0.
     */
    private RadioButton bluetoothRadio;
    /**
     * Type read once in onCreate (1 Bluetooth, 0 Wi-Fi); the click listener compares against it,
     * and nothing here changes it after a switch.
     */
    int wirelessType;
    private View.OnClickListener clickListener = new WirelessTypeClickListener(this);

    public WirelessTypeDialog(MainActivity activity, Context context) {
        super(activity, context);
        this.activity = activity;
        MainActivity.setOverlayDialog(activity, this);
    }

    /**
     * Called on the UI thread from a click: it shows a cancelable spinner, checks the radio for
     * the new type and starts a thread running the matching switch runnable.
     */
    void selectWirelessType(int type) {
        ProgressDialog progressDialog = ProgressDialog.show(this.activity, "", ServiceResources.getSwitchingNetworkTip(), true);
        progressDialog.setCancelable(true);
        if(type == 1) {
            this.wifiRadio.setChecked(true);
            this.bluetoothRadio.setChecked(false);
            (new Thread(new BluetoothSwitchRunnable(this, progressDialog))).start();
        } else if(type == 0) {
            this.wifiRadio.setChecked(false);
            this.bluetoothRadio.setChecked(true);
            (new Thread(new WifiSwitchRunnable(this, progressDialog))).start();
        }

    }

    private void reserved() {
    }

    /**
     * Synchronized and repeatable: dismiss runs only while showing, exceptions are printed, and
     * the overlay and wireless-dialog references are cleared every time.
     */
    final synchronized void dismissSafely() {
        try {
            if(this.isShowing()) {
                this.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MainActivity.setOverlayDialog(this.activity, null);
        MainActivity.setWirelessDialog(this.activity, null);
    }

    /**
     * Below API level 14 it opens the wireless settings action; from 14 on it launches the
     * Settings app's main activity by component name. Launch failures are only printed.
     */
    final void openWirelessSettings() {
        // Build.VERSION.SDK is the API level as a string; for example, "10" parses to 10 and takes
        // the first branch.
        if(Integer.valueOf(Build.VERSION.SDK).intValue() < 14) {
            try {
                Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            try {
                // The explicit component selects the target, so the action string plays no part in
                // resolving it.
                Intent intent = new Intent("/");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }

        // When the hotspot status reads "off", it sleeps half a second on the calling UI thread
        // and then shows a long hotspot-setting toast.
        String status = this.wifiStatusText.getText().toString();
        if(status != null && status.equals("off")) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Toast.makeText(this.activity, ServiceResources.getHotspotSetting(), Toast.LENGTH_LONG).show();
        }

    }

    final void openWifiSettings() {
        try {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    final void openBluetoothSettings() {
        try {
            Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

    }

    final void refreshOnUi() {
       this.activity.runOnUiThread(new AlertDialogRunnable(this));
    }

    @Override
    public void fitScreenWidth() {
        // Width is the screen width minus 40, height WRAP_CONTENT (-2).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MainActivity.getScreenWidth(this.activity) - 40, -2);
        LinearLayout root = (LinearLayout)this.findViewById(ServiceResources.getWirelessDlgId());
        root.setLayoutParams(params);
    }

    /**
     * Copies the activity's status strings into the labels; the hotspot label is written only in
     * Wi-Fi mode, the only mode in which it is bound.
     */
    public void refreshLabels() {
        this.wirelessTypeText.setText(MainActivity.getBluetoothStatus(this.activity));
        this.bluetoothStatusText.setText(MainActivity.getWifiConnectionStatus(this.activity));
        if(ServiceConfig.isWifiMode()) {
            this.wifiStatusText.setText(MainActivity.getHotspotStatus(this.activity));
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the hotspot settings button in Wi-Fi mode, then is reused for the Bluetooth
        // settings button.
        ImageButton button;
        if(ServiceConfig.isWifiMode()) {
            this.setContentView(ServiceResources.getWirelessDialogLayoutId());
            button = (ImageButton)this.findViewById(ServiceResources.getHotspotSettingsButtonId());
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this.clickListener);
            this.wifiStatusText = (TextView)this.findViewById(ServiceResources.getHotspotStatusId());
        } else {
            this.setContentView(ServiceResources.getWirelessDialogClientLayoutId());
        }

        this.fitScreenWidth();
        this.setStatusText(ServiceResources.getWirelessNetwork());
        button = (ImageButton)this.findViewById(ServiceResources.getBluetoothSettingsButtonId());
        ImageButton wifiSettingsButton = (ImageButton)this.findViewById(ServiceResources.getWifiSettingsButtonId());
        this.wifiRadio = (RadioButton)this.findViewById(ServiceResources.getBluetoothSelectedButtonId());
        this.bluetoothRadio = (RadioButton)this.findViewById(ServiceResources.getWifiSelectedButtonId());
        this.wirelessTypeText = (TextView)this.findViewById(ServiceResources.getBluetoothStatusId());
        this.bluetoothStatusText = (TextView)this.findViewById(ServiceResources.getWifiStatusId());
        // 1 checks the Bluetooth-selected radio and 0 the Wi-Fi one; any other value leaves both
        // as the layout set them.
        this.wirelessType = ScreenShareManager.getInstance().getNetworkType();
        if(this.wirelessType == 1) {
            this.wifiRadio.setChecked(true);
            this.bluetoothRadio.setChecked(false);
        } else if(this.wirelessType == 0) {
            this.wifiRadio.setChecked(false);
            this.bluetoothRadio.setChecked(true);
        }

        this.wifiRadio.setOnClickListener(this.clickListener);
        this.bluetoothRadio.setOnClickListener(this.clickListener);
        button.setOnClickListener(this.clickListener);
        wifiSettingsButton.setOnClickListener(this.clickListener);
        MainActivity.refreshWirelessStatus(this.activity);
        this.refreshLabels();
        this.reserved();
    }

    protected void onStop() {
       AppLog.info("MainActivity", "onStop");
       // Closing through onStop clears the activity's references even when the dialog goes away
       // without a click.
       this.dismissSafely();
       super.onStop();
    }
 }
