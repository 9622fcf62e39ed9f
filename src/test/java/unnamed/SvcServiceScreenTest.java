/*
 * Exercises the screen-sharing service and its device-list activity under the host runner. Before
 * each test the device name is saved as "Svc Tablet" and SvcServiceProcess.start() runs; each test
 * then opens MainActivity through AppHost or Robolectric and drives it with fed peers, touches,
 * broadcasts or service calls. It checks visible texts, dialogs, toasts and static service state.
 * Private screen fields (loaderThread, deviceLoadTask, scanTask, deviceInfos, devices,
 * updatingList, dialogTimer) are read or set by reflection, so renaming them breaks these tests.
 * Asynchronous work is awaited with waitFor, which ends quietly at its deadline and leaves the
 * failure to the assertion that follows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvalia.screenshare.ScreenShareService;
import com.galvalia.screenshare.ServiceResources;
import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.host.SvcServiceProcess;
import com.galvalia.screenshare.service.ServiceApplication;
import com.galvalia.screenshare.service.ServiceConfig;
import com.galvalia.screenshare.service.activity.MainActivity;
import com.galvalia.screenshare.service.activity.SlipButton;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The service and its device-list screen, started as the app starts them.
 */
@RunWith(HostRunner.class)
public class SvcServiceScreenTest {

    /**
     * Set before each test; used for shadows of the app, its system services and the activities it
     * starts.
     */
    private Application app;

    @Before
    public void startServiceProcess() throws Exception {
        app = AppHost.app();
        // The name is saved before the service starts, and the screen tests later expect "Svc
        // Tablet" among the visible texts.
        DeviceUtils.saveDeviceName(app, "Svc Tablet");
        SvcServiceProcess.start();
    }

    /** Opens the screen and waits until its first loads are done. */
    private MainActivity open(Intent intent) throws Exception {
        MainActivity screen = (MainActivity) AppHost.open(intent, 500);
        // All three load fields must be null, read by reflection. If they are still set after
        // waitFor's 10 s, the screen is returned anyway and later assertions fail instead.
        waitFor(() -> field(screen, "loaderThread") == null && field(screen, "deviceLoadTask") == null
                && field(screen, "scanTask") == null);
        return screen;
    }

    /** The last shown dialog of that kind (progress dialogs aside). */
    private static <T extends Dialog> T shown(Class<T> kind) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, so the latest dialog of the kind wins.
        // ProgressDialog is an AlertDialog subclass, so it is skipped to keep it from hiding the
        // dialog that shown(AlertDialog.class) is after.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (kind.isInstance(d) && !(d instanceof ProgressDialog)) {
                return kind.cast(d);
            }
        }
        // No match gives null, so a caller that calls findViewById on the result fails with a
        // NullPointerException rather than an assertion message.
        return null;
    }

    private MainActivity openScreen() throws Exception {
        return open(AppHost.intent(MainActivity.class.getName(), null));
    }

    /**
     * Sets only name, address and type; the type picks the row state checked in
     * tappedDeviceActsByItsState.
     */
    private static DeviceInfo device(String name, String address, int type) {
        DeviceInfo d = new DeviceInfo();
        d.name = name;
        d.address = address;
        d.type = type;
        return d;
    }

    /** A Wi-Fi peer's info comes in, and the manager tells the screen of the changed list. */
    private static void found(String name, int n) {
        // For n = 7 this gives id "id-7", a MAC ending "07" and the address 127.0.0.7. n should be
        // a single digit so the MAC's last group stays two characters.
        String info = "{\"myName\":\"" + name + "\",\"myID\":\"id-" + n + "\",\"myVersionName\":\"ScreenShare V3.0.5\","
                + "\"needReturn\":false,\"myOsVersion\":\"Android\",\"myWiFiMac\":\"02:00:00:00:00:0" + n + "\"}";
        // The info is handed straight to DeviceManager without any socket; the screen learns of
        // the change through notifyDeviceList on the next line.
        DeviceManager.getInstance().onDeviceInfoReceived(info, 0, "127.0.0." + n, System.currentTimeMillis(), false);
        ScreenShareManager.getInstance().notifyDeviceList();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s, each round sleeping 20 ms and then running AppHost.idle(20). It
        // never throws on timeout, and always idles another 100 ms so that work posted as the
        // condition turned true has run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppHost.idle(20);
        }
        AppHost.idle(100);
    }

    private static String text(Dialog dialog) {
        StringBuilder texts = new StringBuilder();
        // Starts at the window's decor view, so title, message and button texts are collected in
        // view order, each followed by '|'.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view ends the walk for its whole subtree, so a hidden parent's
        // children are left out even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void serviceSetsItselfUpAndStartsTheManager() {
        // Identity, not equality: the service must hold the very manager singleton.
        assertTrue(ScreenShareService.manager == ScreenShareManager.getInstance());
        assertNotNull(ScreenShareService.getConnection());
        assertNotNull(ScreenShareService.getFileTransfer());
        assertTrue(ScreenShareService.getWakeLockReleaser().isAlive());
        assertTrue(ScreenShareService.getIntentFilter().hasAction(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // The state receiver must be registered on the application, which the Robolectric shadow
        // lists.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == ScreenShareService.getStateReceiver()));
        assertTrue(ServiceApplication.HelperInstance.coreManager == ServiceApplication.instance.coreManager);
        // the manager started: it shows its status notification
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1000001);
        // With no peer connected yet, the ticker holds the not-connected text.
        assertEquals(ServiceResources.getNotifyNoConnect(), n.tickerText.toString());
    }

    @Test
    public void screenOpensFromTheNotificationInPortraitAndLandscape() throws Exception {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1000001);
        // The intent saved in the notification's PendingIntent is opened directly, covering what a
        // tap on the notification would start.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity screen = open(intent);
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Svc Tablet",
                ServiceResources.getConnectionStatusNotConnected(), "Wi-Fi (on)",
                ServiceResources.getWifiDeviceListTitle(), ServiceResources.getNoDeviceFoundText())));

        // The added land qualifier makes the second open use landscape resources, which must still
        // show the name and the list title.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity land = open(intent);
        assertTrue(AppHost.visibleTexts(land).containsAll(Arrays.asList("Svc Tablet",
                ServiceResources.getWifiDeviceListTitle())));
    }

    /** A device found by the search is listed with its status; a failed connect to it is told. */
    @Test
    public void foundDeviceIsListedAndAFailedConnectIsTold() throws Exception {
        MainActivity screen = openScreen();
        // The setup tip shown on opening is closed with OK first, so the failure dialog later is
        // the newest MyAlertDialog.
        shown(MyAlertDialog.class).findViewById(ServiceResources.getAlertOkId()).performClick();
        found("Peer Phone", 7);
        waitFor(() -> AppHost.visibleTexts(screen).contains("Peer Phone"));
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("Peer Phone"));
        assertTrue(texts.contains(ServiceResources.getDeviceStatusNotConnected()));

        // The failure dialog is expected to name the selected device, so id-7 from found("Peer
        // Phone", 7) is selected before the message is posted.
        DeviceManager.getInstance().setSelectedDeviceId("id-7");
        // The message (what 1, arg1 5, obj "refused") goes straight to the screen's UI handler
        // with no real connect attempt; idling then lets the handler show the dialog.
        MainActivity.getUiHandler(screen).obtainMessage(1, 5, 0, "refused").sendToTarget();
        AppHost.idle(100);
        Dialog failed = shown(MyAlertDialog.class);
        assertTrue(failed.isShowing());
        assertTrue(text(failed), text(failed).contains(ServiceResources.getConnectFailedTitle())
                && text(failed).contains("Peer Phone"));
    }

    /**
     * Two devices found together: the second list change comes while a refresh is still in
     * progress (the test holds the rows' lock and flag as that refresh does), and then the rows
     * name both devices.
     */
    @Test
    public void listChangedDuringARefreshReachesTheRows() throws Exception {
        MainActivity screen = openScreen();
        found("Phone B1", 1);
        waitFor(() -> AppHost.visibleTexts(screen).contains("Phone B1"));
        // updatingList is private, so it is set by reflection to act as a refresh in progress.
        Field updating = MainActivity.class.getDeclaredField("updatingList");
        updating.setAccessible(true);
        // Holding the deviceInfos monitor blocks any load thread that synchronizes on it, as a
        // running refresh would.
        synchronized (field(screen, "deviceInfos")) {
            updating.setBoolean(screen, true);
            found("Laptop B3", 3);
            // the second change's thread has stored the list and ended, or waits for the refresh
            waitFor(() -> ((List<?>) field(screen, "devices")).size() == 2 && loadThreads().stream()
                    .allMatch(t -> t.getState() == Thread.State.BLOCKED));
            updating.setBoolean(screen, false);
        }
        // Waits until no load thread is left, so the rows reflect both changes before the texts
        // are read.
        waitFor(() -> loadThreads().isEmpty());
        List<String> texts = AppHost.visibleTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Phone B1", "Laptop B3")));
    }

    private static List<Thread> loadThreads() {
        // Snapshot of all live threads in the JVM, narrowed to DeviceListLoadThread instances.
        List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !(t instanceof DeviceListLoadThread));
        return threads;
    }

    @Test
    public void switchTurnsTheServiceOff() throws Exception {
        MainActivity screen = openScreen();
        SlipButton slip = screen.findViewById(ServiceResources.getServiceStatusId());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and position form a tap, which the test expects to
        // switch the service off. Both events go to onTouch directly rather than through view
        // dispatch.
        slip.onTouch(slip, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
        slip.onTouch(slip, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1, 0));
        waitFor(() -> !ScreenShareManager.getInstance().isOn());
        assertFalse(ScreenShareManager.getInstance().isOn());
        // The off state is expected both in the manager and in the stored service status.
        assertFalse(DeviceUtils.getServiceStatus(app));
        // the screen follows: the reason says the service is off
        waitFor(() -> AppHost.visibleTexts(screen).contains(ConfigAccessors.getServiceOffReason()));
        assertTrue(AppHost.visibleTexts(screen).toString(),
                AppHost.visibleTexts(screen).contains(ConfigAccessors.getServiceOffReason()));
    }

    @Test
    public void wifiComingOnKeepsTheScreenResponsive() throws Exception {
        openScreen();
        // With the core manager's Wi-Fi flag off, the enabled broadcast is an off-to-on change for
        // the receiver.
        ServiceApplication.HelperInstance.coreManager.setWifiEnable(false);
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        AppHost.idle(100);
        // The broadcast plus 100 ms of idling must take under 1.5 s, so the receiver's handling of
        // Wi-Fi coming on must not hold the test thread that long.
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void searchThatCannotStartSaysSo() throws Exception {
        MainActivity screen = openScreen();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        screen.findViewById(ServiceResources.getSearchDeviceButtonId()).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ServiceResources.getStartSearchFailed(), ShadowToast.getTextOfLatestToast());
    }

    /** The per-state actions of a tapped device (tap and long tap). */
    @Test
    public void tappedDeviceActsByItsState() throws Exception {
        MainActivity screen = openScreen();
        // Rows keep list order: position 0 is type 1, position 1 is type 2, position 2 is type 3
        // and position 3 is type 5. Each state brings a different dialog.
        MainActivity.updateDeviceList(screen, Arrays.asList(device("Connected", "c", 1),
                device("Connecting", "g", 2), device("Remembered", "r", 3), device("New", "n", 5)));
        ListView list = MainActivity.getDeviceList(screen);

        // A null view with a matching position and id is enough to reach the list's item click
        // listener.
        list.performItemClick(null, 0, 0);
        AlertDialog menu = shown(AlertDialog.class);
        assertEquals(Arrays.asList(app.getResources().getStringArray(ServiceResources.getConnectedItemId())),
                items(menu));
        menu.dismiss();

        list.performItemClick(null, 1, 1);
        AlertDialog stop = shown(AlertDialog.class);
        assertEquals(ServiceResources.getStop(), stop.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertTrue(text(stop).contains("Connecting"));
        stop.dismiss();

        // The remembered device is tested with a long tap, called on the listener directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        AlertDialog forget = shown(AlertDialog.class);
        assertEquals(Arrays.asList(app.getResources().getStringArray(ServiceResources.getRememberedItemId())),
                items(forget));
        forget.dismiss();

        list.performItemClick(null, 3, 3);
        AlertDialog request = shown(AlertDialog.class);
        assertTrue(text(request), text(request).contains(
                String.format(ServiceResources.getNotConnectedDialogMessage(), "New")));
        assertTrue(ScreenShareService.isConfirmDialogShowing());
        // a tap of the user is not dismissed by the timer
        assertNull(field(screen, "dialogTimer"));
        // Declining is expected to close the dialog, clear both the service's and the screen's
        // dialog flags, and mark the manager as switched off by the user.
        request.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        assertFalse(ScreenShareService.isConfirmDialogShowing());
        assertFalse(MainActivity.isDialogShowing(screen));
        assertTrue(ScreenShareManager.getInstance().isUserOff());
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        ListView lv = dialog.getListView();
        // Reads the adapter's items rather than on-screen rows, so the dialog's list needs no
        // layout.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            items.add(lv.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not inherited; setAccessible opens private fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * An incoming request (command 1) opens the screen with its dialog, which goes away by itself
     * after 60 s; the service's command 2 closes it too.
     */
    @Test
    public void incomingRequestShowsTheConfirmDialogThatTimesOut() throws Exception {
        // The pending request gets a Connection over a new, unconnected Socket; after the timeout
        // the test expects this field to be null.
        ScreenShareService.getConnection().waitingAuthSocket = new Connection(new Socket());
        ScreenShareService.showConfirmDialog(device("Peer", "10.0.0.9", 5), false);
        // showConfirmDialog starts the screen by intent; the test takes that intent from the app's
        // shadow and builds the activity with it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("DialogControlCommand", 0));
        // setup() takes the activity through create, start and resume, so idling then shows the
        // dialog that command 1 asks for.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity screen = controller.get();
        AppHost.idle(100);
        AlertDialog request = shown(AlertDialog.class);
        assertTrue(request.isShowing());
        assertTrue(text(request).contains(String.format(ServiceResources.getNotConnectedDialogMessage(), "Peer")));
        assertTrue(ScreenShareService.isConfirmDialogShowing());
        // Opened by command 1, the dialog has a timer, unlike the user's tap in
        // tappedDeviceActsByItsState.
        assertNotNull(field(screen, "dialogTimer"));

        // Running DismissDialogTask directly does what the timer does at 60 s, without the wait.
        new DismissDialogTask(screen).run();
        AppHost.idle(100);
        assertFalse(request.isShowing());
        assertFalse(ScreenShareService.isConfirmDialogShowing());
        assertFalse(MainActivity.isDialogShowing(screen));
        assertNull(field(screen, "dialogTimer"));
        // the waiting request is answered (declined)
        waitFor(() -> ScreenShareService.getConnection().waitingAuthSocket == null);
        assertNull(ScreenShareService.getConnection().waitingAuthSocket);

        ScreenShareService.getConnection().waitingAuthSocket = new Connection(new Socket());
        ScreenShareService.showConfirmDialog(device("Peer", "10.0.0.9", 5), false);
        // The same activity instance receives the next intent through newIntent, as an already
        // running screen would.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        AppHost.idle(100);
        AlertDialog again = shown(AlertDialog.class);
        assertTrue(again.isShowing());
        // Starts the screen again with command 2, which the test expects to close the shown
        // dialog.
        ScreenShareService.showPendingDialog();
        Intent close = shadowOf(app).getNextStartedActivity();
        assertEquals(2, close.getIntExtra("DialogControlCommand", 0));
        controller.newIntent(close);
        AppHost.idle(100);
        assertFalse(again.isShowing());
        assertFalse(ScreenShareService.isConfirmDialogShowing());
    }

    @Test
    public void wirelessDialogShowsTheRadiosAndOpensTheSettings() throws Exception {
        MainActivity screen = openScreen();
        screen.findViewById(ServiceResources.getWirelessNetworkMoreId()).performClick();
        AppHost.idle(100);
        Dialog dialog = shown(WirelessTypeDialog.class);
        assertTrue(dialog instanceof WirelessTypeDialog);
        assertTrue(text(dialog).contains(ServiceResources.getWirelessNetwork()));
        assertEquals("on", ((TextView) dialog.findViewById(ServiceResources.getWifiStatusId())).getText());
        // The settings button starts the system Wi-Fi settings and closes the dialog.
        dialog.findViewById(ServiceResources.getWifiSettingsButtonId()).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutSetupTipUpdateDialogAndPing() throws Exception {
        MainActivity screen = openScreen();
        Dialog tip = shown(MyAlertDialog.class);
        assertTrue(text(tip), text(tip).contains(ServiceResources.getSetupDialogTitle()));
        // "don't show again"
        ((android.widget.CheckBox) tip.findViewById(ServiceResources.getNeverShowId())).setChecked(true);
        // Checking the box stores the choice at once, before OK is pressed.
        assertFalse(DeviceUtils.getShowSetupTip(screen));
        tip.findViewById(ServiceResources.getAlertOkId()).performClick();

        screen.findViewById(ServiceResources.getHelpInfoButtonId()).performClick();
        Dialog about = shown(SimpleAlertDialog.class);
        assertTrue(text(about).contains(ServiceResources.getAboutContentTitle()));
        about.findViewById(ServiceResources.getAboutOkId()).performClick();
        // The help selection dialog is built directly here and lists four options.
        SelectionDialog help = new SelectionDialog(screen);
        help.show();
        assertEquals(4, ((ListView) help.findViewById(ServiceResources.getOptionsListId())).getCount());
        help.dismiss();

        ScreenShareService.showRemoteDisconnectDialog();
        MainActivity updated = open(shadowOf(app).getNextStartedActivity());
        Dialog update = shown(DownloadAlertDialog.class);
        assertTrue(update instanceof DownloadAlertDialog);
        assertTrue(text(update).contains(ServiceResources.getNeedDownloadScreenshareTitle()));
        update.findViewById(ServiceResources.getAlertYesId()).performClick();
        assertTrue(shadowOf(updated).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        // The sharing flag is static configuration, so the finally block resets it to keep it from
        // leaking into later tests.
        ServiceConfig.setSharingFlag(true);
        try {
            updated.findViewById(ServiceResources.getNewUiId()).performClick();
            // With sharing on, the new-UI button sends a ping and says so in a toast.
            assertEquals("Send Ping to remote device", ShadowToast.getTextOfLatestToast());
            // the peer's ping
            ScreenShareService.onResult(300, "Ping");
            AppHost.idle(100);
            assertEquals("Ping from remote device", ShadowToast.getTextOfLatestToast());
        } finally {
            ServiceConfig.setSharingFlag(false);
        }
    }

    @Test
    public void browserMenuOpensTheScreenWithItsTip() throws Exception {
        // Command 4 with title, content and show_checkbox extras is expected to open the screen
        // with a tip built from those extras. The cast selects putExtra's CharSequence overload.
        Intent intent = AppHost.intent(MainActivity.class.getName(), null)
                .putExtra("DialogControlCommand", 4)
                .putExtra("title", "ScreenShare service")
                .putExtra("content", (CharSequence) "Connect this device")
                .putExtra("show_checkbox", true);
        open(intent);
        Dialog tip = shown(MyAlertDialog.class);
        assertTrue(tip instanceof MyAlertDialog);
        assertTrue(text(tip), text(tip).contains("ScreenShare service") && text(tip).contains("Connect this device"));
    }
}
