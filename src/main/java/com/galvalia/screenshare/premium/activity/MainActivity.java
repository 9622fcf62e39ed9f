package com.galvalia.screenshare.premium.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.galvalia.screenshare.client.ScreenShareClient;
import com.galvalia.screenshare.client.connection.ConnectionMonitor;
import com.galvalia.screenshare.premium.activity.preferences.PreferencesActivity;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.data.adapter.UrlSuggestionAdapter;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.event.DownloadEventListener;
import com.galvalia.screenshare.premium.event.EventBus;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.providers.ProviderType;
import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.galvalia.screenshare.premium.task.BackgroundCheckTask;
import com.galvalia.screenshare.premium.task.UrlLoadTask;
import com.galvalia.screenshare.premium.util.DialogHelper;
import com.galvalia.screenshare.premium.util.MenuListener;
import com.galvalia.screenshare.premium.util.SlideMenuPopup;
import com.galvalia.screenshare.premium.util.TipPopup;
import com.galvalia.screenshare.premium.util.TabAnimations;
import com.galvalia.screenshare.premium.f.BrowserWebView;
import com.galvalia.screenshare.premium.webview.BrowserWebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnTouchListener, DownloadListener, DownloadEventListener, MenuListener
{
    /**
     * Pending upload callback shared across instances; onActivityResult with request code 2 passes
     * it the chosen or captured Uri, or null, and then clears it, so a callback receives one value
     * at most.
     */
    static ValueCallback fileUploadCallback;

    /**
     * Points at the most recently created activity, because onCreate assigns it.
     */
    public static MainActivity instance = null;

    /**
     * scheduleSync starts a new SendMessageTask only while this is null, so a second request is
     * dropped until the field is cleared again.
     */
    static Thread syncThread = null;

    /**
     * Fills the parent and centres its content; showCustomView uses it both for the fullscreen
     * view inside its container and for the container inside the window decor.
     */
    protected static final FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

    static Bitmap defaultVideoPoster = null;
    static View videoProgressView = null;

    private LinearLayout bottomBarLayout;
    /**
     * Right-hand drawables of urlText; updateSecurityIcon shows stopIcon while the current tab
     * loads and reloadIcon otherwise.
     */
    private Drawable stopIcon, reloadIcon;
    private ProgressBar loadingProgress;
    AutoCompleteTextView urlEditText;
    TextView urlText;
    ImageButton settingsButton;
    /**
     * In the client build initViews assigns goBackButton, goForwardButton and newWindowButton
     * twice, so each field ends up holding the second view it looked up, while both views keep
     * their listeners.
     */
    private ImageButton goBackButton, goForwardButton, newWindowButton, windowsButton, fakeWindowsButton;
    ImageButton syncButton, fakeSyncButton;
    private ImageButton bookmarksButton, addBookmarkButton;
    /**
     * Must be an element of tabList whose container is the displayed child of viewFlipper; the
     * tab-switching methods reset it from tabList at the displayed index.
     */
    BrowserWebView currentWebView;
    /**
     * Kept in the same order as the children of viewFlipper, so an index into one is an index into
     * the other; createWebViewTab, closeCurrentTab and closeWebView change both together.
     */
    List<BrowserWebView> tabList;
    ViewFlipper viewFlipper;
    private GestureDetector gestureDetector;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * The primary items feed portraitMenu and the secondary items feed landscapeMenu; initViews
     * picks phone or tablet arrays by build.
     */
    private MenuRow[] primaryMenuItems, secondaryMenuItems;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    FrameLayout fullscreenView;
    private VideoView fullscreenVideo;
    /**
     * Wall-clock time of the last onResume; onPause adds the time since then to foregroundTime.
     */
    private long resumedAt;
    String contextUrl;
    ScreenShareClient remoteService;
    TipPopup syncTip;
    private SlideMenuPopup landscapeMenu;
    private SlideMenuPopup portraitMenu;
    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver,
                              browserReceiver;
    private String logTag = "";
    private ConnectionMonitor connectionMonitor = null;
    /**
     * Filled from the "b_version" field of the remote info and reset to -1 when setNetworkState
     * reports the network down.
     */
    private int remoteVersion = -1;
    /**
     * Set once connectRemoteService has sent its intent successfully; cleared by setNetworkState
     * and by setSyncState(false).
     */
    private boolean remoteSyncPending = false;

    MediaPlayer mediaPlayer = null;
    /**
     * Each dialog is built once and reused while non-null; dismissDialogs and the network handlers
     * set them back to null so the next call builds a fresh one.
     */
    AlertDialog updateDialog = null, loadSuspendedDialog = null, syncSuspendedDialog = null;

    /**
     * Source of the tab web views; createWebView takes them from it and closing a tab returns them
     * with releaseWebView, and releaseResources sets it to null after releaseAll.
     */
    WebViewPool tabManager = new WebViewPool();

    boolean networkAvailable = false;
    /**
     * Peer network state: 2 when the remote side reports its network up, 1 when it reports it
     * down, and 0 after setNetworkState or setSyncState reset it.
     */
    private int wifiState = 0;
    /**
     * Set by releaseResources; guards onDestroy against a second teardown and stops scheduleSync
     * and setNetworkAvailableState.
     */
    boolean destroyed = false;
    ProgressDialog progressDialog = null;
    /**
     * Starts true so the first onResume runs its resume branch and onPause only acts after a
     * matching resume.
     */
    boolean paused = true;
    protected LayoutInflater layoutInflater = null;
    ProgressDialogController progressController = new ProgressDialogController(this);
    Process process = null;

    /**
     * Positions are part of the contract: onItemChecked maps each index to an action, and
     * initViews and setDesktopUserAgent rely on the desktop-view row sitting at index 1 here and
     * index 6 in fullBrowserMenu.
     */
    private final MenuRow[] browserMenu = new MenuRow[]{
            new MenuRow(this, R.drawable.menu_forward_sel, R.string.menu_forward, false, false),
            new MenuRow(this, R.drawable.menu_desktop_view_sel, R.string.menu_desktop_view, true, false),
            new MenuRow(this, R.drawable.menu_settings_sel, R.string.menu_settings, false, false),
            new MenuRow(this, R.drawable.menu_help_sel, R.string.menu_screenshare_help, false, false),
            new MenuRow(this, R.drawable.menu_service_settings_sel, R.string.menu_screenshare_service, false, false),
            new MenuRow(this, R.drawable.menu_downloads_sel, R.string.menu_downloads, false, false),
            new MenuRow(this, R.drawable.menu_share_sel, R.string.menu_share, false, false),
            new MenuRow(this, R.drawable.menu_exit_sel, R.string.menu_exit, false, false)
    };

    /**
     * Landscape menu of the server build; its first five rows are the ones missing from
     * browserMenu, so onItemChecked subtracts 5 to reuse the portrait cases for the rest.
     */
    private final MenuRow[] fullBrowserMenu = new MenuRow[]{
            new MenuRow(this, R.drawable.menu_add_window_sel, R.string.menu_new_window, false, false),
            new MenuRow(this, R.drawable.menu_show_windowsmore_sel, R.string.menu_show_windows, false, false),
            new MenuRow(this, R.drawable.menu_action_sync_sel, R.string.menu_sync, false, false),
            new MenuRow(this, R.drawable.menu_show_bookmarks_sel, R.string.menu_show_bookmarks, false, false),
            new MenuRow(this, R.drawable.menu_add_bookmark_sel, R.string.menu_add_bookmark, false, false),
            new MenuRow(this, R.drawable.menu_forward_sel, R.string.menu_forward, false, false),
            new MenuRow(this, R.drawable.menu_desktop_view_sel, R.string.menu_desktop_view, true, false),
            new MenuRow(this, R.drawable.menu_settings_sel, R.string.menu_settings, false, false),
            new MenuRow(this, R.drawable.menu_help_sel, R.string.menu_screenshare_help, false, false),
            new MenuRow(this, R.drawable.menu_service_settings_sel, R.string.menu_screenshare_service, false, false),
            new MenuRow(this, R.drawable.menu_downloads_sel, R.string.menu_downloads, false, false),
            new MenuRow(this, R.drawable.menu_share_sel, R.string.menu_share, false, false),
            new MenuRow(this, R.drawable.menu_exit_sel, R.string.menu_exit, false, false)
    };

    /**
     * Portrait menu of the client build; its desktop-view row at index 0 is the one
     * setDesktopUserAgent updates in portraitMenu.
     */
    private final MenuRow[] tabletMenu = new MenuRow[]{
            new MenuRow(this, R.drawable.menu_desktop_view_sel, R.string.menu_desktop_view, true, false),
            new MenuRow(this, R.drawable.menu_settings_sel, R.string.menu_settings, false, false),
            new MenuRow(this, R.drawable.menu_help_sel, R.string.menu_screenshare_help, false, false),
            new MenuRow(this, R.drawable.menu_service_settings_sel, R.string.menu_screenshare_service, false, false),
            new MenuRow(this, R.drawable.menu_downloads_sel, R.string.menu_downloads, false, false),
            new MenuRow(this, R.drawable.menu_share_sel, R.string.menu_share, false, false),
            new MenuRow(this, R.drawable.menu_exit_sel, R.string.menu_exit, false, false)
    };

    /**
     * Landscape menu of the client build; the desktop-view row at index 2 matches the index
     * setDesktopUserAgent updates in landscapeMenu.
     */
    private final MenuRow[] fullTabletMenu = new MenuRow[]{
            new MenuRow(this, R.drawable.menu_show_bookmarks_sel, R.string.menu_show_bookmarks, false, false),
            new MenuRow(this, R.drawable.menu_add_bookmark_sel, R.string.menu_add_bookmark, false, false),
            new MenuRow(this, R.drawable.menu_desktop_view_sel, R.string.menu_desktop_view, true, false),
            new MenuRow(this, R.drawable.menu_settings_sel, R.string.menu_settings, false, false),
            new MenuRow(this, R.drawable.menu_help_sel, R.string.menu_screenshare_help, false, false),
            new MenuRow(this, R.drawable.menu_service_settings_sel, R.string.menu_screenshare_service, false, false),
            new MenuRow(this, R.drawable.menu_downloads_sel, R.string.menu_downloads, false, false),
            new MenuRow(this, R.drawable.menu_share_sel, R.string.menu_share, false, false),
            new MenuRow(this, R.drawable.menu_exit_sel, R.string.menu_exit, false, false)
    };

    /**
     * Path the camera intent was told to write to; onActivityResult reads it because the camera
     * returns no data Uri for that file.
     */
    private String cameraImagePath = null;
    /**
     * Time of the last syncUrlToRemote call that passed the throttle, used to drop calls that come
     * within 3 seconds.
     */
    private long lastSyncTime = 0L;
    /**
     * Total time spent resumed during this run, added up in onPause and compared with
     * PROMPT_FOREGROUND_TIME in onResume.
     */
    private long foregroundTime = 0L;

    // A prompt shows once the browser has been in front this long in all, so at most once a run;
    // the premium prompt again only this long after the date it stores, else the products prompt.
    private static final long PROMPT_FOREGROUND_TIME = 10 * 60 * 1000L;
    /**
     * Seven days in milliseconds, 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long PREMIUM_PROMPT_INTERVAL = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Kept as fields so onPause can remove the very instances onResume posted.
     */
    private Runnable premiumPromptTask = new MarketStrategyTask(this),
                     productsPromptTask = new ScreenShareProductsTask(this);

    /**
     * A single reusable runnable; showTabLater sets its target index and posts it, and
     * cancelShowTab removes it from uiHandler.
     */
    private PageSwitchRunnable showTabTask = new PageSwitchRunnable(this);

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new MessageHandler(this);

    /**
     * Looks up the package chosen by build; when it is installed, an info dialog with
     * UninstallPackageListener is shown and true is returned, and when the lookup throws the
     * result is false with nothing shown, which restoreSession uses to decide whether to open the
     * guide page.
     */
    boolean showUninstallDialog(){
        boolean result = true;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(BrowserApplication.instance.isServerPackage ? "com.galvalia.ss.server" : "com.galvalia.ss.client", PackageManager.GET_ACTIVITIES);
            DialogHelper.showInfoDialog(this, android.R.drawable.ic_dialog_info, R.string.Commons_Note, R.string.content_uninstall, new UninstallPackageListener(this, packageInfo));
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Only the server build looks anything up; the result is true only when the package is
     * installed and the dialog is shown, and then restoreSession opens the guide page instead of
     * the usual start page.
     */
    private boolean showFreeBrowserUninstallDialog(){
        boolean result = false;
        if(BrowserApplication.instance.isServerPackage){
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(BrowserApplication.instance.isServerPackage ? "com.galvalia.screenshare.browser.server" : "com.galvalia.screenshare.browser.client", PackageManager.GET_ACTIVITIES);
                DialogHelper.showInfoDialog(this, android.R.drawable.ic_dialog_info, R.string.Commons_Note, R.string.freebrowser_uninstall, new UninstallPackageRetryListener(this, packageInfo));
                result = true;
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The server build shows the load-suspended alert only if that dialog was never created or was
     * cleared; the client build shows the suspended confirm only when the service is bound, not
     * still connecting, the peer is not connected and no sync dialog is open.
     */
    private void checkLoadSuspended() {
        if(BrowserApplication.instance.isServerPackage){
            if(loadSuspendedDialog == null){
                showAlertWithTitle(R.string.loadSuspendedTitle, R.string.loadSuspended);
            }
        }else if(syncSuspendedDialog == null && remoteService.isBound() && !remoteService.isConnecting() && !isRemoteConnected()){
            showLoadSuspendedDialog(false);
        }
    }

    private void initIconDatabase(){
        // Favicons go to the app's private "icons" directory; releaseResources closes the database
        // again.
        WebIconDatabase.getInstance().open(getDir("icons", Context.MODE_PRIVATE).getPath());
    }

    /**
     * Order matters: the checked states must be copied into the menu arrays before the slide menus
     * are built from them, and tabList must exist before anything that updates the toolbar.
     */
    private void initViews(){
        //initialize popup view.
        syncTip = new TipPopup(this, new SyncTipPreferenceListener(this));
        SharedPreferences preferences = PurchaseManager.getInstance().getPreferences();

        // The same desktop user-agent preference is copied into the desktop-view row of each
        // array, at the index that row has in that array.
        fullBrowserMenu[6].checked = preferences.getBoolean("BrowserUseDesktopUserAgent", false);
        browserMenu[1].checked = preferences.getBoolean("BrowserUseDesktopUserAgent", false);

        fullTabletMenu[2].checked = preferences.getBoolean("BrowserUseDesktopUserAgent", false);
        tabletMenu[0].checked = preferences.getBoolean("BrowserUseDesktopUserAgent", false);

        // The server build uses the browser menus and the client build the tablet menus.
        primaryMenuItems = BrowserApplication.instance.isServerPackage ? browserMenu : tabletMenu;
        secondaryMenuItems = BrowserApplication.instance.isServerPackage ? fullBrowserMenu : fullTabletMenu;

        initToolbar();

        landscapeMenu = new SlideMenuPopup(this, this);
        // Landscape gets the fuller secondary list and portrait the shorter primary list, matching
        // the index handling in onItemChecked.
        for(MenuRow row : secondaryMenuItems){
            landscapeMenu.addItem(row.iconId, row.textId, row.hasCheckbox, row.checked);
        }

        portraitMenu = new SlideMenuPopup(this, this);
        for(MenuRow row : primaryMenuItems){
            portraitMenu.addItem(row.iconId, row.textId, row.hasCheckbox, row.checked);
        }

        gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
        // The same list object is handed to PurchaseManager, so later additions and removals are
        // visible there too.
        tabList = new ArrayList<BrowserWebView>();
        PurchaseManager.getInstance().setTabs(tabList);
        viewFlipper = (ViewFlipper)findViewById(R.id.ViewFlipper);
        bottomBarLayout = (LinearLayout)findViewById(R.id.BottomBarLayout);
        bottomBarLayout.setOnClickListener(new EmptyClickListener(this));
        newWindowButton = (ImageButton)findViewById(R.id.newWindowBtn);
        newWindowButton.setOnClickListener(new NewWindowClickListener(this));
        windowsButton = (ImageButton)findViewById(R.id.windowsBtn);
        windowsButton.setOnClickListener(new ShowTabsClickListener(this));
        syncButton = (ImageButton)findViewById(R.id.SyncBtn);
        syncButton.setOnClickListener(new SyncClickListener(this));
        bookmarksButton = (ImageButton)findViewById(R.id.bookmarksBtn);
        bookmarksButton.setOnClickListener(new BookmarksClickListener(this));
        addBookmarkButton = (ImageButton)findViewById(R.id.addBookmarkBtn);
        addBookmarkButton.setOnClickListener(new AddBookmarkClickListener(this));
        // Only the client layout has these extra buttons, so fakeWindowsButton and fakeSyncButton
        // stay null in the server build and updateToolbar checks fakeWindowsButton before using
        // it.
        if(!BrowserApplication.instance.isServerPackage){
            goBackButton = (ImageButton)findViewById(R.id.fakeGoBackBtn);
            goBackButton.setOnClickListener(new GoBackClickListener(this));
            goBackButton = (ImageButton)findViewById(R.id.goBackBtn);
            goBackButton.setOnClickListener(new GoBackClickListener(this));
            goForwardButton = (ImageButton)findViewById(R.id.fakeGoForwardBtn);
            goForwardButton.setOnClickListener(new GoForwardClickListener(this));
            goForwardButton = (ImageButton)findViewById(R.id.goForwardBtn);
            goForwardButton.setOnClickListener(new GoForwardClickListener(this));
            newWindowButton = (ImageButton)findViewById(R.id.fakeNewWindowBtn);
            newWindowButton.setOnClickListener(new NewWindowClickListener(this));
            fakeSyncButton = (ImageButton)findViewById(R.id.fakeSyncBtn);
            fakeSyncButton.setOnClickListener(new SyncClickListener(this));
            fakeWindowsButton = (ImageButton)findViewById(R.id.fakeWindowsBtn);
            fakeWindowsButton.setOnClickListener(new ShowTabsClickListener(this));
        }
    }

    /**
     * The listener is kept in a field so releaseResources can unregister the same instance.
     */
    private void registerPreferenceListener(){
        preferenceListener = new BookmarksDatabaseChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).
            registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    final void initContentProvider(){
        //use the internal provider.
        BookmarkProvider.setProviderType(ProviderType.INTERNAL);
    }

    /**
     * Builds a system chooser whose extra entries are the given intents; the caller must still put
     * the main intent in EXTRA_INTENT, as createFileChooserIntent does.
     */
    private Intent createChooserIntent(Intent... extraIntents) {
        final Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    /**
     * Loads run on a new thread through UrlLoadTask; null or empty urls start nothing.
     */
    void startUrlTask(String title, String url, String originalUrl){
        if(url != null && url.length() > 0){
            new Thread(new UrlLoadTask(this, title, url, originalUrl)).start();
        }
    }

    /**
     * Nothing happens unless DialogHelper.showAlertDialogCheck passes; the page cookies for the
     * url travel with the task, and a url PurchaseManager already holds asks for confirmation
     * through DownloadConfirmListener instead of starting straight away.
     */
    private void handleDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if(!DialogHelper.showAlertDialogCheck(this, true)){
            return;
        }

        String cookies = CookieManager.getInstance().getCookie(url);
        final DownloadTask downloadTask = new DownloadTask(this, url, userAgent, contentDisposition, mimeType, cookies, contentLength);
        if(PurchaseManager.getInstance().hasItem(url)){
            DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert, R.string.alert_title,
                R.string.download_duplicate_url, new DownloadConfirmListener(this, downloadTask), true);
        }else{
            PurchaseManager.getInstance().addItem(downloadTask);
            downloadTask.startWorker();
            Toast.makeText(this, getString(R.string.Main_DownloadStartedMsg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false and shows an error when no web view could be created; otherwise the new tab
     * becomes current, takes rank 0 and is shown. targetTab -1 appends; any other value inserts at
     * targetTab + 1 in both tabList and viewFlipper, so with four tabs and targetTab 2 the new tab
     * lands at index 3 and the old fourth tab moves to 4. needCopyMarks reads
     * tabList.get(targetTab), so it needs a valid index.
     */
    boolean createWebViewTab(boolean openHome, int targetTab, boolean needCopyMarks) {
        boolean result;
        // Inflated without attaching so the container can be added at the chosen index below.
        FrameLayout tabContainer = (FrameLayout)layoutInflater.inflate(R.layout.webview, viewFlipper, false);
        final BrowserWebView tab = createWebView(tabContainer,
            needCopyMarks ? tabList.get(targetTab) : null);
        if(tab == null){
            DialogHelper.showAlertDialog(MainActivity.this,
                android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.create_webview_failed);
            result = false;
        }else{
            // The previous tab is paused before the field is overwritten, since afterwards nothing
            // else refers to it.
            if(currentWebView != null){
                currentWebView.pauseWebView();
            }
            currentWebView = tab;
            configureWebView();
            // Tab list and flipper children change together under the viewFlipper lock, which
            // closeCurrentTab, closeWebView and onLowMemory also take.
            synchronized (viewFlipper) {
                viewFlipper.setInAnimation(TabAnimations.getInstance().getNextInAnimation());
                viewFlipper.setOutAnimation(TabAnimations.getInstance().getNextOutAnimation());
                if(targetTab != -1){
                    tabList.add(targetTab + 1, currentWebView);
                    viewFlipper.addView(tabContainer, targetTab + 1);
                }else{
                    tabList.add(currentWebView);
                    viewFlipper.addView(tabContainer);
                }
                sortTabsAndSelect(currentWebView);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(tabContainer));
            }
            if (currentWebView != null) {
                currentWebView.resumeWebView();
            }
            updateToolbar();
            if(openHome){
                openHomePage();
            }
            result = true;
        }
        return result;
    }

    /**
     * WebView timers are global to the process, so resuming them through the current tab wakes
     * every tab.
     */
    private void resumeWebTimers(){
        if(CookieSyncManager.getInstance() != null){
            CookieSyncManager.getInstance().startSync();
        }

        currentWebView.resumeTimers();
    }

    /**
     * Timers are paused only when the activity is paused and the current tab is idle; if it is
     * still loading, onPageFinished calls this again once the load ends. The result tells whether
     * the timers were paused.
     */
    private boolean pauseTimersIfIdle(){
        boolean loading = currentWebView.isLoading();
        boolean result = false;
        if (paused && !loading) {
            CookieSyncManager.getInstance().stopSync();
            currentWebView.pauseTimers();
            result = true;
        }
        return result;
    }

    /**
     * Routes downloads, page events, touches and context menus of the current tab to this
     * activity; a chrome client the view already has is kept.
     */
    private void configureWebView() {
        currentWebView.setDownloadListener(this);
        currentWebView.setWebViewClient(new BrowserWebViewClient(this));
        currentWebView.setOnTouchListener(this);
        currentWebView.setOnCreateContextMenuListener(new WebContextMenuListener(this));
        if(currentWebView.getWebChromeClient() == null){
            currentWebView.setWebChromeClient(new BrowserChromeClient(this));
        }
    }

    /**
     * The main choice is any openable file of any type, with camera, video and sound capture
     * offered as extra entries; each call also prepares a new camera file path as a side effect.
     */
    final Intent createFileChooserIntent(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = createChooserIntent(createCameraIntent(), createVideoIntent(), createSoundIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * The photo is written to DCIM/browser-photos/<current millis>.jpg; the directory is created
     * when missing.
     */
    private Intent createCameraIntent() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(mediaStorageDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        cameraImagePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
        return i;
    }

    private Intent createVideoIntent(){
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    private Intent createSoundIntent(){
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * Refuses to close the last tab and returns false. The tab to the left is shown next; when the
     * first tab closes, index 0 is used, which after the removal is its right neighbour. With tabs
     * [A, B, C], closing B shows A and closing A shows B.
     */
    private boolean closeCurrentTab(){
        boolean result = false;
        if(viewFlipper.getChildCount() > 1){
            //cancel edit url focus to restore toolbar state.
            clearUrlFocus();
            currentWebView.pauseWebView();
            int index = tabList.indexOf(currentWebView);
            if(index < 1){
                // its right neighbour becomes child 0 once it is removed
                index = 0;
            }else{
                index -= 1;
            }
            // The container is removed from the flipper before the displayed child is set, and
            // tabList is changed last, so reading tabList at the displayed index afterwards
            // matches the flipper again.
            synchronized (viewFlipper) {
                viewFlipper.removeView(currentWebView.customViewContainer);
                tabManager.releaseWebView(currentWebView);
                viewFlipper.setDisplayedChild(index);
                removeWebView(currentWebView);
            }
            currentWebView = tabList.get(viewFlipper.getDisplayedChild());
            sortTabsAndSelect(currentWebView);
            currentWebView.resumeWebView();
            updateToolbar();
            result = true;
        }
        return result;
    }

    private void setDefaultTitle(){
        setTitle(getResources().getString(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName : R.string.ApplicationTabletName));
    }

    /**
     * Puts the page title into the build's title format string, falling back to the bare
     * application name when the tab has no title.
     */
    final void updateTitle() {
        final String pageTitle = currentWebView.getTitle();

        if(pageTitle != null){
            if(BrowserApplication.instance.isServerPackage){
                setTitle(String.format(getResources().getString(R.string.ApplicationPhoneNameUrl), pageTitle));
            }else{
                setTitle(String.format(getResources().getString(R.string.ApplicationTabletNameUrl), pageTitle));
            }
        }else{
            setDefaultTitle();
        }
    }

    /**
     * Landscape hides the bottom bar and shows the top bar unless the url editor has focus;
     * portrait does the reverse. Then the tab-count icon, progress, url, security icon, title and
     * bar colour are all refreshed from the current tab.
     */
    final void updateToolbar(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setBottomBarVisible(false);
            if(!urlEditText.hasFocus()){
                setTopBarVisible(true);
            }
        }else{
            setBottomBarVisible(true);
            setTopBarVisible(false);
        }

        // Counts from 1 to 6 get their own icon and any other count, including 0 or 7 and up, gets
        // the "more" icon; 3 tabs show show_window3_sel and 9 tabs show show_windowsmore_sel.
        int size = tabList.size();
        switch(size){
            case 1:{
                windowsButton.setImageResource(R.drawable.show_window1_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window1_sel);
                }
                break;
            }
            case 2:{
                windowsButton.setImageResource(R.drawable.show_window2_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window2_sel);
                }
                break;
            }
            case 3:{
                windowsButton.setImageResource(R.drawable.show_window3_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window3_sel);
                }
                break;
            }
            case 4:{
                windowsButton.setImageResource(R.drawable.show_window4_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window4_sel);
                }
                break;
            }
            case 5:{
                windowsButton.setImageResource(R.drawable.show_window5_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window5_sel);
                }
                break;
            }
            case 6:{
                windowsButton.setImageResource(R.drawable.show_window6_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window6_sel);
                }
                break;
            }
            default:{
                windowsButton.setImageResource(R.drawable.show_windowsmore_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_windowsmore_sel);
                }
                break;
            }
        }

        refreshProgress();
        updateUrlBar(currentWebView);
        updateSecurityIcon(currentWebView, false);
        updateTitle();

        //color of top bar depends on network connectivity status
        updateTopBarColor();
    }

    /**
     * Preference read on each call, true when never set.
     */
    final boolean useFlingerSwitchMethod(){
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("UseSwitchTabFlingerMethod", true);
    }

    /**
     * Opened with request code 1.
     */
    private void openDownloads(){
        Intent intent = new Intent(this, FragmentDownloadTabs.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing with one tab or fewer. With multiTabStyle the switch is animated and the new
     * tab is re-ranked; otherwise animations are cleared and ranks stay as they were. The flipper
     * wraps, so from the first child it moves to the last.
     */
    final synchronized void showPreviousTab(boolean multiTabStyle){
        if(viewFlipper.getChildCount() <= 1){
            return;
        }
        if(multiTabStyle){
            viewFlipper.setInAnimation(TabAnimations.getInstance().getPrevInAnimation());
            viewFlipper.setOutAnimation(TabAnimations.getInstance().getPrevOutAnimation());
        }else{
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
        viewFlipper.showPrevious();
        // Works only because tabList and the flipper children share the same order.
        currentWebView = tabList.get(viewFlipper.getDisplayedChild());
        if(multiTabStyle){
            sortTabsAndSelect(currentWebView);
        }
        updateToolbar();
    }

    /**
     * Switches through showTabLater, so the change happens on a later uiHandler pass; any
     * exception is only logged.
     */
    final synchronized void showLastTab(boolean multiTabStyle){
        if(viewFlipper.getChildCount() > 1){
            try{
                showTabLater(tabList.get(tabList.size() - 1));
            }catch(Exception e){
                Log.e(logTag, e.getMessage());
            }
        }
    }

    final synchronized void showFirstTab(boolean multiTabStyle){
        if(viewFlipper.getChildCount() > 1){
            try{
                showTabLater(tabList.get(0));
            }catch(Exception e){
                Log.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * Mirror of showPreviousTab in the forward direction, wrapping from the last child to the
     * first.
     */
    final synchronized void showNextTab(boolean multiTabStyle){
        if(viewFlipper.getChildCount() <= 1){
            return;
        }
        if(multiTabStyle){
            viewFlipper.setInAnimation(TabAnimations.getInstance().getNextInAnimation());
            viewFlipper.setOutAnimation(TabAnimations.getInstance().getNextOutAnimation());
        }else{
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
        viewFlipper.showNext();
        currentWebView = tabList.get(viewFlipper.getDisplayedChild());
        if(multiTabStyle){
            sortTabsAndSelect(currentWebView);
        }
        updateToolbar();
    }

    /**
     * In low memory with several tabs, another tab is closed first so the new home tab does not
     * add to the pressure.
     */
    public void openNewWindow() {
        if(isLowMemory() && viewFlipper.getChildCount() > 1){
            closeOldestOtherTab();
        }
        addHomeTab(true);
    }

    public boolean closeOldestOtherTab(){
        return closeOldestTabExcept(currentWebView);
    }

    void onTabsChanged(){
    }

    public BrowserWebView getCurrentWebView(){
        return currentWebView;
    }

    /**
     * Falls back to the tab's loaded url when getUrl gives null or an empty string.
     */
    public void syncCurrentPage(){
        String curUrl = currentWebView.getUrl();
        curUrl = (curUrl != null && curUrl.length() > 0) ? curUrl : currentWebView.getLoadedUrl();
        syncUrlToRemote(curUrl);
    }

    /**
     * Starts the other build's main activity on the peer through remoteService, sending this app's
     * version code and the message and store url strings with it; the result is true only when
     * sendIntent returns 1.
     */
    public boolean launchRemoteBrowser(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if(BrowserApplication.instance.isServerPackage){
            intent.setClassName("com.galvalia.screenshare.premium.client", "com.galvalia.screenshare.premium.activity.MainActivity");
        }else{
            intent.setClassName("com.galvalia.screenshare.premium.server", "com.galvalia.screenshare.premium.activity.MainActivity");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("version_code", getAppVersionCode());

        int result = remoteService.sendIntent(intent,
            getString(R.string.download_new_browser_version_msg),
            getString(BrowserApplication.instance.isServerPackage ? R.string.remote_browser_download_url : R.string.remote_browser_download_url_tablet));

        return (1 == result);
    }

    public void openHomePage(){
        // Uses the GeneralHomePage preference, or the built-in default when it is unset.
        loadUrl(PurchaseManager.getInstance().getPreferences().getString("GeneralHomePage", "http://www.galvalia.com"));
    }

    /**
     * Back walks page history first, then earlier tabs, and only on the first tab with no history
     * asks whether to move the browser to the back. The pause and resume hit different tabs,
     * because showPreviousTab changes currentWebView between them.
     */
    public void goBack(){
        if(currentWebView.canGoBack()){
            currentWebView.goBack();
        }else if(viewFlipper.getDisplayedChild() > 0){
            currentWebView.pauseWebView();
            showPreviousTab(true);
            currentWebView.resumeWebView();
        }else{
            DialogHelper.showAlertDialog(MainActivity.this, android.R.drawable.ic_dialog_alert,
                R.string.alert_title, R.string.move_browser_to_back_alert, new MoveToBackClickListener(this));
        }
    }

    /**
     * Forward history first; on the last tab an alert is shown, since with 3 children and child 2
     * displayed 3 <= 3 holds. Otherwise any queued showTabTask is cancelled so it cannot jump
     * elsewhere after the switch.
     */
    public void goForward(){
        if(currentWebView.canGoForward()){
            currentWebView.goForward();
        }else if(viewFlipper.getChildCount() <= viewFlipper.getDisplayedChild() + 1){
            DialogHelper.showAlertDialog(MainActivity.this,
                android.R.drawable.ic_dialog_alert, R.string.alert_title, R.string.move_browser_to_next_alert);
        }else{
            cancelShowTab();
            currentWebView.pauseWebView();
            showNextTab(true);
            currentWebView.resumeWebView();
        }
    }

    /**
     * Same bar visibility and tab-count icon logic as updateToolbar, without refreshing the url,
     * title or progress; onResume uses it.
     */
    protected void updateWindowButtons(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setBottomBarVisible(false);
            if(!urlEditText.hasFocus()){
                setTopBarVisible(true);
            }
        }else{
            setBottomBarVisible(true);
            setTopBarVisible(false);
        }

        int size = tabList.size();
        switch(size){
            case 1:{
                windowsButton.setImageResource(R.drawable.show_window1_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window1_sel);
                }
                break;
            }
            case 2:{
                windowsButton.setImageResource(R.drawable.show_window2_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window2_sel);
                }
                break;
            }
            case 3:{
                windowsButton.setImageResource(R.drawable.show_window3_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window3_sel);
                }
                break;
            }
            case 4:{
                windowsButton.setImageResource(R.drawable.show_window4_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window4_sel);
                }
                break;
            }
            case 5:{
                windowsButton.setImageResource(R.drawable.show_window5_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window5_sel);
                }
                break;
            }
            case 6:{
                windowsButton.setImageResource(R.drawable.show_window6_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_window6_sel);
                }
                break;
            }
            default:{
                windowsButton.setImageResource(R.drawable.show_windowsmore_sel);
                if(fakeWindowsButton != null){
                    fakeWindowsButton.setImageResource(R.drawable.show_windowsmore_sel);
                }
                break;
            }
        }
    }

    public void openAddBookmark(){
        Intent intent = new Intent(this, EditBookmarkActivity.class);
        // Id -1 tells the edit screen that this is a new bookmark, prefilled with the current
        // title and url.
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", currentWebView.getTitle());
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", currentWebView.getUrl());
        startActivity(intent);
    }

    public void openPreferences(){
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    public void openWindowGrid(){
        // Opened with request code 3.
        startActivityForResult(new Intent(this, GridWebViews.class), 3);
    }

    /**
     * The confirmation wording and its listener depend on whether PurchaseManager reports that all
     * downloads have finished.
     */
    public void confirmQuit(){
        if(PurchaseManager.getInstance().isAllFinished()){
            DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
                R.string.alert_title, R.string.quit_browser_alert,
                new QuitClickListener(this));
        }else{
            DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
                R.string.alert_title, R.string.quit_with_file_downloading_alert,
                new QuitStopDownloadsClickListener(this));
        }
    }

    public void cancelShowTab(){
        uiHandler.removeCallbacks(showTabTask);
    }

    public void showSyncTipsDelayed(){
        // The tip appears 600 ms later on uiHandler.
        uiHandler.postDelayed(new ShowSyncTipTask(this), 600L);
    }

    /**
     * Prepares loading of a start url.
     * @return 1 to go on loading, 0 when the url waits for the remote service, -1 to load it here without the proxy.
     */
    public int decideUrlLoading(BrowserWebView webView, String startUrl){
        int result = 1;
        // The server build skips all of this and returns 1.
        if(!BrowserApplication.instance.isServerPackage){
            // Special urls and loads made over the device's own network go on here with plugins
            // off.
            if(startUrl != null && isSpecialUrl(startUrl)){
                if(webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(false);
                }
            }else if(networkAvailable){
                if(webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(false);
                }
            }else if(!isServiceAvailable()){
                switch(connectRemoteService(null)){
                    case -1:{
                        Toast.makeText(this, R.string.lost_connection_with_local_service, Toast.LENGTH_SHORT).show();
                        cancelPendingLoad(currentWebView, false);
                        result = -1;
                        break;
                    }
                    case 1:{
                        cancelPendingLoad(currentWebView, false);
                        webView.setAsyncUrl(startUrl);
                        result = -1;
                        break;
                    }
                    case 2:{
                        Toast.makeText(this, R.string.no_connection_with_remote_device, Toast.LENGTH_SHORT).show();
                        cancelPendingLoad(currentWebView, false);
                        result = -1;
                        break;
                    }
                    case 5:{
                        cancelPendingLoad(currentWebView, false);
                        result = -1;
                        break;
                    }
                    default:{
                        if(!webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(true);
                        }
                        if(!isSpecialUrl(startUrl) && isRemoteConnected()){
                            webView.setAsyncUrl(startUrl);
                            showProgressDialog(R.string.wait_for_service_bind);
                            result = 0;
                        }
                        break;
                    }
                }
            }else if(!checkRemoteVersion()){
                launchRemoteBrowser();
                result = -1;
            }else{
                // While the peer's network is not known to be up, the local network state is
                // pushed to it first.
                if(wifiState != 2){
                    sendRemoteSyncState();
                }
                if(!webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(true);
                }
            }
        }
        return result;
    }

    /**
     * Yes runs the given listener, No goes to DismissClickListener, and a cancel listener is added
     * only when given; SearchKeyListener handles key presses.
     */
    public AlertDialog createAlertDialog(int resIcon, int resTitle, int resMsg, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener, boolean cancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(cancelable);
        builder.setIcon(resIcon);
        builder.setTitle(resTitle);
        builder.setMessage(resMsg);
        builder.setPositiveButton(R.string.Commons_Yes, listener);
        builder.setNegativeButton(R.string.Commons_No, new DismissClickListener(this));
        if(cancelListener != null){
            builder.setOnCancelListener(cancelListener);
        }
        builder.setOnKeyListener(new SearchKeyListener(this));

        return builder.create();
    }

    public GestureDetector getGestureDetector(){
        return gestureDetector;
    }

    public BrowserWebView createWebView(FrameLayout layoutContainer, BrowserWebView needCopyMarksWebView){
        // The container is stored on the tab so it can later be found in the flipper with
        // indexOfChild and removed with it.
        BrowserWebView tab = tabManager.obtainWebView(this, layoutContainer, 1, needCopyMarksWebView);
        tab.customViewContainer = layoutContainer;
        return tab;
    }

    public void showProgressDialog(int titleId){
        progressController.show(titleId);
    }

    /**
     * Only one load-suspended dialog exists: the first call builds it, and later calls just
     * replace its title and message and show it again if hidden. It is not cancelable, so it needs
     * its OK button.
     */
    public void showAlertWithTitle(int titleId, int messageId){
        if(loadSuspendedDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setOnKeyListener(new SearchKeyListener(this));
            builder.setPositiveButton(getResources().getString(R.string.Commons_Ok), new LoadSuspendedDismissListener(this));
            builder.setOnCancelListener(new LoadSuspendedCancelListener(this));

            loadSuspendedDialog = builder.create();
            loadSuspendedDialog.show();
        }else{
            loadSuspendedDialog.setMessage(getResources().getString(messageId));
            loadSuspendedDialog.setTitle(titleId);
            if(!loadSuspendedDialog.isShowing()){
                loadSuspendedDialog.show();
            }
        }
    }

    /**
     * Only one sync dialog exists; the listeners are fixed when it is first built and later calls
     * change only the text. Buttons read Yes/No for loadSuspendedAndTryScreenshare and OK/Cancel
     * for any other message, and null listeners fall back to the SyncSuspended listeners.
     */
    public void showConfirmDialog(int titleId, int messageId, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener, DialogInterface.OnCancelListener cancelEvent){
        if(syncSuspendedDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setOnKeyListener(new SearchKeyListener(this));
            if(okListener == null){
                builder.setPositiveButton(messageId != R.string.loadSuspendedAndTryScreenshare ? R.string.Commons_Ok : R.string.Commons_Yes, new SyncSuspendedDismissListener(this));
            }else{
                builder.setPositiveButton(messageId != R.string.loadSuspendedAndTryScreenshare ? R.string.Commons_Ok : R.string.Commons_Yes, okListener);
            }
            if(cancelListener == null){
                builder.setNegativeButton(messageId == R.string.loadSuspendedAndTryScreenshare ? R.string.Commons_No : R.string.Commons_Cancel, new SyncSuspendedClearListener(this));
            }else{
                builder.setNegativeButton(messageId != R.string.loadSuspendedAndTryScreenshare ? R.string.Commons_Cancel : R.string.Commons_No, cancelListener);
            }
            if(cancelEvent == null){
                builder.setOnCancelListener(new SyncSuspendedCancelListener(this));
            }else{
                builder.setOnCancelListener(cancelEvent);
            }

            syncSuspendedDialog = builder.create();
            syncSuspendedDialog.show();
        }else{
            syncSuspendedDialog.setMessage(getResources().getString(messageId));
            syncSuspendedDialog.setTitle(titleId);
            if(!syncSuspendedDialog.isShowing()){
                syncSuspendedDialog.show();
            }
        }
    }

    /**
     * The index is a row of whichever slide menu is showing. In the server build, landscape
     * indexes are shifted down by 5, so landscape row 6, desktop view, becomes case 1 just like
     * portrait row 1; the five extra landscape rows map to -5 to -1.
     */
    @Override
    public void onItemChecked(int parentIndex, int index, boolean wantCheckbox){
        if(BrowserApplication.instance.isServerPackage){
            switch(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? index - 5 : index){
                case -5:{
                    openNewWindow();
                    break;
                }
                case -4:{
                    openWindowGrid();
                    break;
                }
                case -3:{
                    syncCurrentPage();
                    break;
                }
                case -2:{
                    openBookmarks(true);
                    break;
                }
                case -1:{
                    openAddBookmark();
                    break;
                }
                case 0:{
                    goForward();
                    break;
                }
                case 1:{
                    setDesktopUserAgent(wantCheckbox);
                    break;
                }
                case 2:{
                    openPreferences();
                    break;
                }
                case 3:{
                    // A French default locale gets the French help page; any other language gets
                    // the default page.
                    if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString())){
                        loadUrl("file:///android_asset/ScreenshareHelp_fr.htm");
                    }else{
                        loadUrl("file:///android_asset/ScreenshareHelp.htm");
                    }
                    break;
                }
                case 4:{
                    launchServiceDialog();
                    break;
                }
                case 5:{
                    openDownloads();
                    break;
                }
                case 6:{
                    DialogHelper.shareText(this, currentWebView.getTitle(), currentWebView.getUrl());
                    break;
                }
                case 7:{
                    confirmQuit();
                    break;
                }
            }
        }else{
            // The client switches follow fullTabletMenu in landscape and tabletMenu in portrait,
            // row for row.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                switch(index){
                    case 0:{
                        openBookmarks(true);
                        break;
                    }
                    case 1:{
                        openAddBookmark();
                        break;
                    }
                    case 2:{
                        setDesktopUserAgent(wantCheckbox);
                        break;
                    }
                    case 3:{
                        openPreferences();
                        break;
                    }
                    case 4:{
                        if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString())){
                            loadUrl("file:///android_asset/ScreenshareHelp_fr.htm");
                        }else{
                            loadUrl("file:///android_asset/ScreenshareHelp.htm");
                        }
                        break;
                    }
                    case 5:{
                        launchServiceDialog();
                        break;
                    }
                    case 6:{
                        openDownloads();
                        break;
                    }
                    case 7:{
                        DialogHelper.shareText(this, currentWebView.getTitle(), currentWebView.getUrl());
                        break;
                    }
                    case 8:{
                        confirmQuit();
                        break;
                    }
                }
            }else{
                //portrait mode.
                switch(index){
                    case 0:{
                        setDesktopUserAgent(wantCheckbox);
                        break;
                    }
                    case 1:{
                        openPreferences();
                        break;
                    }
                    case 2:{
                        if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString())){
                            loadUrl("file:///android_asset/ScreenshareHelp_fr.htm");
                        }else{
                            loadUrl("file:///android_asset/ScreenshareHelp.htm");
                        }
                        break;
                    }
                    case 3:{
                        launchServiceDialog();
                        break;
                    }
                    case 4:{
                        openDownloads();
                        break;
                    }
                    case 5:{
                        DialogHelper.shareText(this, currentWebView.getTitle(), currentWebView.getUrl());
                        break;
                    }
                    case 6:{
                        confirmQuit();
                        break;
                    }
                }
            }
        }
    }

    protected void applyRemoteCookies(Intent intent, String url){
        String cookie = intent.getStringExtra("cookies");
        // Cookies are taken only from this app's own intents, which carry its proof.
        PendingIntent sender = intent.getParcelableExtra("sender");
        if(cookie != null && sender != null && getPackageName().equals(sender.getTargetPackage())){
            // Each semicolon-separated pair is trimmed and stored for the url, so "a=1; b=2" sets
            // "a=1" and "b=2"; sync writes the cookies out straight away.
            for(String pair : cookie.split(";")){
                CookieManager.getInstance().setCookie(url, pair.trim());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public void sendEmail(Uri mailUri){
        try{
            // Shows an alert instead of failing when no app handles the mail Uri.
            startActivity(new Intent(Intent.ACTION_SENDTO, mailUri));
        }catch(ActivityNotFoundException e){
            DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
                R.string.not_found_email_apk_title, R.string.not_found_email_apk_message);
        }
    }

    /**
     * While the service is still connecting, a home tab is opened at once and the rest of the
     * restore waits in ServiceWaitTask; otherwise the session is restored now.
     */
    public void restoreState(Bundle savedState){
        if(remoteService.isConnecting()){
            addHomeTab(false);
            uiHandler.post(new ServiceWaitTask(this, savedState));
        }else{
            restoreSession(savedState, false);
        }
    }

    /**
     * Picks what to open, in this order: the guide and FAQ actions, the launch intent's data url,
     * the free-browser dialog case, and then a saved url, the guide page after a version change or
     * the home page. fromOpenFilterService means a tab already exists, so no new tab is added
     * before loading.
     */
    protected void restoreSession(Bundle savedState, boolean fromOpenFilterService){
        String url;
        SharedPreferences preferences = PurchaseManager.getInstance().getPreferences();
        boolean openBrowserUrl;
        Intent launchIntent = getIntent();
        String startUrl = launchIntent.getDataString();
        boolean remoteSync = launchIntent.getBooleanExtra("remote_sync", false);
        // A launch sent by the peer triggers RemoteSyncCheckTask after 2 seconds.
        if(remoteSync){
            uiHandler.postDelayed(new RemoteSyncCheckTask(this), 2000L);
        }
        // The sender sets 2 when it has its own network and 1 when it does not; other values leave
        // wifiState as it was.
        int wifiAlert = launchIntent.getIntExtra("wifi_state", -1);
        if(wifiAlert == 1){
            wifiState = 1;
        }else if(wifiAlert == 2){
            wifiState = 2;
        }

        // The guide action loads the guide page, in French for a French locale, and skips the rest
        // of the restore.
        if("com.galvalia.screenshare.qsg.VIEW".equals(launchIntent.getAction())){
            if(!fromOpenFilterService){
                addHomeTab(false);
            }
            if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString())){
                loadUrl("file:///android_asset/QSG_fr.htm");
            }else{
                loadUrl("file:///android_asset/QSG.htm");
            }
            return;
        }

        if("com.galvalia.screenshare.faq.VIEW".equals(launchIntent.getAction())){
            if(!fromOpenFilterService){
                addHomeTab(false);
            }
            if(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString())){
                loadUrl("file:///android_asset/FAQ_fr.htm");
            }else{
                loadUrl("file:///android_asset/FAQ.htm");
            }
            return;
        }

        // Without its own network the load-suspended warning is raised before anything is loaded.
        if(!networkAvailable){
            checkLoadSuspended();
        }
        if(startUrl != null){
            if(!fromOpenFilterService){
                if(isLowMemory() && viewFlipper.getChildCount() > 1){
                    closeOldestOtherTab();
                }
                addHomeTab(false);
            }
            // The peer's cookies are applied before loading so they go with the request.
            if(remoteSync){
                applyRemoteCookies(launchIntent, startUrl);
                BrowserApplication.instance.sendOpenedUrlDelayed(startUrl);
            }
            // A client started by the peer without its own network and no service link tries to
            // connect and keeps the url waiting as the tab's async url instead of loading it.
            if(!BrowserApplication.instance.isServerPackage && remoteSync && !networkAvailable && !isSpecialUrl(startUrl)){
                if(!isServiceAvailable()){
                    if(isRemoteConnected() && connectRemoteService(null) == 0){
                        showProgressDialog(R.string.wait_for_service_bind);
                    }
                    currentWebView.setAsyncUrl(startUrl);
                }else{
                    loadUrl(startUrl);
                }
            }else{
                loadUrl(startUrl);
            }
        }else if(showFreeBrowserUninstallDialog()){
            if(!fromOpenFilterService){
                addHomeTab(false);
            }
            loadUrl("file:///android_asset/QSG.htm");
        }else{
            // showUninstallDialog opens its own tab with the guide page when the package was
            // found; the version and saved-url handling below runs either way.
            if(showUninstallDialog()){
                if(!fromOpenFilterService){
                    addHomeTab(false);
                }
                loadUrl("file:///android_asset/QSG.htm");
            }
            if(remoteSync){
                BrowserApplication.instance.sendOpenedUrlDelayed(null);
            }
            int versionCode = DialogHelper.getVersionCode(this);
            int lastVersionCode = PreferenceManager.getDefaultSharedPreferences(this).getInt("LastVersionCode", -1);
            // On the first run after a version change, including the very first run where
            // LastVersionCode reads -1, the new code is stored, a background check starts and the
            // install message is shown.
            if(versionCode != lastVersionCode){
                SharedPreferences.Editor preferenceEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                preferenceEditor.putInt("LastVersionCode", versionCode);
                preferenceEditor.commit();
                startBackgroundCheck();
                DialogHelper.showMessageDialog(this, android.R.drawable.ic_dialog_info, R.string.Commons_Note,
                    Html.fromHtml(getText(BrowserApplication.instance.isServerPackage ? R.string.need_install_phone_browser : R.string.need_install_tablet_browser).toString()));
            }
            // After a recreation, the SAVE_EXTRAURL_TOAVOID_CRASH_DATALOST preference wins when
            // non-empty and the bundle url is the fallback; on a fresh start the saved url is used
            // only when the restore-last-page preference is on.
            if (savedState != null) {
                String savedUrl = savedState.getString("EXTRA_SAVED_URL");
                url = preferences.getString("SAVE_EXTRAURL_TOAVOID_CRASH_DATALOST", "");
                if(url.length() == 0){
                    url = savedUrl;
                }
            } else if(preferences.getBoolean("PREFERENCES_BROWSER_RESTORE_LAST_PAGE", false)){
                url = preferences.getString("EXTRA_SAVED_URL", null);
            } else {
                url = null;
            }
            if (url != null){
                if(!fromOpenFilterService){
                    addHomeTab(false);
                }
                if(!BrowserApplication.instance.isServerPackage && remoteSync && !networkAvailable && !isSpecialUrl(url)){
                    if(!isServiceAvailable()){
                        if(isRemoteConnected() && connectRemoteService(null) == 0){
                            showProgressDialog(R.string.wait_for_service_bind);
                        }
                        currentWebView.setAsyncUrl(url);
                    }else{
                        loadUrl(url);
                    }
                }else{
                    loadUrl(url);
                }
                openBrowserUrl = true;
            }else{
                openBrowserUrl = false;
            }
            // With nothing else to open, a version change shows the guide page and otherwise the
            // home page; addHomeTab(true) loads the home page by itself through openHomePage.
            if (!openBrowserUrl){
                if(fromOpenFilterService){
                    if(versionCode != lastVersionCode){
                        loadUrl("file:///android_asset/QSG.htm");
                    }else{
                        String homeUrl = PurchaseManager.getInstance().getPreferences().getString("GeneralHomePage", "http://www.galvalia.com");
                        if(!BrowserApplication.instance.isServerPackage && remoteSync && !networkAvailable && !isSpecialUrl(homeUrl)){
                            if(!isServiceAvailable()){
                                if(isRemoteConnected() && connectRemoteService(null) == 0){
                                    showProgressDialog(R.string.wait_for_service_bind);
                                }
                                currentWebView.setAsyncUrl(homeUrl);
                            }else{
                                loadUrl(homeUrl);
                            }
                        }else{
                            loadUrl(homeUrl);
                        }
                    }
                }else if(versionCode != lastVersionCode){
                    addHomeTab(false);
                    loadUrl("file:///android_asset/QSG.htm");
                }else{
                    String homeUrl = PurchaseManager.getInstance().getPreferences().getString("GeneralHomePage", "http://www.galvalia.com");
                    if(!BrowserApplication.instance.isServerPackage && remoteSync && !networkAvailable && !isSpecialUrl(homeUrl)){
                        addHomeTab(false);
                        if(!isServiceAvailable()){
                            if(isRemoteConnected() && connectRemoteService(null) == 0){
                                showProgressDialog(R.string.wait_for_service_bind);
                            }
                            currentWebView.setAsyncUrl(homeUrl);
                        }else{
                            loadUrl(homeUrl);
                        }
                    }else{
                        addHomeTab(true);
                    }
                }
            }
        }
    }

    /**
     * Only one fullscreen view can exist; a second request is ended straight away through its
     * callback. A video view is played in place with completion and error listeners, and any other
     * view is just shown fullscreen over the window decor.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        if(view instanceof FrameLayout && ((FrameLayout)view).getFocusedChild() instanceof VideoView){
            fullscreenView = (FrameLayout)view;
            customViewCallback = callback;
            fullscreenVideo = (VideoView)fullscreenView.getFocusedChild();
            getWindow().getDecorView();

            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            customViewContainer = new CustomViewContainer(this);
            customViewContainer.addView(view, fullscreenLayoutParams);
            decor.addView(customViewContainer, fullscreenLayoutParams);

            setFullscreenFlags(true);

            fullscreenVideo.setOnCompletionListener(new MediaCompletionListener(this));
            fullscreenVideo.setOnErrorListener(new MediaErrorListener(this));
            fullscreenVideo.start();
        }else{
            getWindow().getDecorView();

            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            customViewContainer = new CustomViewContainer(this);
            customViewContainer.addView(view, fullscreenLayoutParams);
            decor.addView(customViewContainer, fullscreenLayoutParams);

            fullscreenView = (FrameLayout)view;
            setFullscreenFlags(true);
            customViewCallback = callback;
        }
    }

    public void updateUrlBar(WebView tab){
        updateUrlText(tab, null);
    }

    /**
     * Other tabs are ignored; 100 is shown as 0 so the bar empties once loading completes, so 45
     * shows 45 and 100 shows 0.
     */
    public void updateProgress(WebView webView, int newProgress) {
        if(webView == currentWebView) {
            loadingProgress.setProgress(newProgress >= 100 ? 0 : newProgress);
        }
    }

    public void updateUrlText(WebView webView, String loadingUrl) {
        if(webView == currentWebView){
            String displayedUrl = loadingUrl != null && loadingUrl.length() > 0 ? loadingUrl : currentWebView.getUrl();
            displayedUrl = displayedUrl != null && displayedUrl.length() > 0 ? displayedUrl : currentWebView.getLoadedUrl();
            displayedUrl = displayedUrl == null ? "" : displayedUrl;
            int index = displayedUrl.indexOf("file:///android_asset/");
            if(index >= 0){
                displayedUrl = displayedUrl.substring(index + "file:///android_asset/".length());
            }
            urlText.setText(displayedUrl);
        }
    }

    public void updateSecurityIcon(WebView webView, boolean checkPageContent){
        if(webView == currentWebView){
            // The lock drawable goes on the left and the stop or reload icon on the right,
            // following the load state of the current tab.
            BitmapDrawable lockDrawable = DialogHelper.getSecureIcon(this, currentWebView, checkPageContent);
            if (currentWebView.isLoading()){
                urlText.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, stopIcon, null);
            }else{
                urlText.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, reloadIcon, null);
            }
        }
    }

    /**
     * Client build only: plugins end up on only when pages go through the service and off when the
     * device uses its own network or the connect attempt fails.
     */
    public void onWebViewStarted(BrowserWebView webView){
        if(!BrowserApplication.instance.isServerPackage){
            if(networkAvailable){
                if(webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(false);
                }
            }else if(!isServiceAvailable()){
                switch(connectRemoteService(null)){
                    case -1:{
                        Toast.makeText(this, R.string.lost_connection_with_local_service, Toast.LENGTH_SHORT).show();
                        if(webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(false);
                        }
                        break;
                    }
                    case 1:{
                        if(webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(false);
                        }
                        break;
                    }
                    case 2:{
                        Toast.makeText(this, R.string.no_connection_with_remote_device, Toast.LENGTH_SHORT).show();
                        if(webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(false);
                        }
                        break;
                    }
                    case 5:{
                        if(webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(false);
                        }
                        break;
                    }
                    default:{
                        if(!webView.isPluginsEnabled()){
                            webView.setPluginsEnabled(true);
                        }
                        break;
                    }
                }
            }else if(!checkRemoteVersion()){
                if(webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(false);
                }
                launchRemoteBrowser();
            }else{
                if(wifiState != 2){
                    sendRemoteSyncState();
                }
                if(!webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(true);
                }
            }
        }
    }

    public void onUrlLoadAttempt(BrowserWebView webView, String url, String oldUrl) {
        // Every load attempt also asks for a background sync, whichever build.
        scheduleSync(false);
        if(!BrowserApplication.instance.isServerPackage){
            if(networkAvailable){
                if(webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(false);
                }
            }else if(!isServiceAvailable()){
                // Without its own network or a service link, the tab keeps plugins off.
                webView.setPluginsEnabled(false);
            }else if(!checkRemoteVersion()){
                webView.setPluginsEnabled(false);
            }else if(wifiState == 0){
                sendRemoteSyncState();
            }else{
                if(!webView.isPluginsEnabled()){
                    webView.setPluginsEnabled(true);
                }
            }
        }
    }

    public void cancelPendingLoad(BrowserWebView webView, boolean remoteLoad){
        // Hides the wait dialog and leaves the tab with no async url in either build.
        progressController.hide();
        if(!BrowserApplication.instance.isServerPackage && !remoteLoad){
            if(webView.getAsyncUrl() != null){
                webView.setAsyncUrl(null);
            }
        }else{
            webView.setAsyncUrl(null);
        }
    }

    public void showCheckVersionDialog(String background) {
        // Built once and reused while the field is non-null; later calls only reset the message
        // and show it.
        if(updateDialog == null){
            updateDialog = createAlertDialog(android.R.drawable.ic_dialog_alert, R.string.checkversion_title, R.string.checkversion_msg, new PlayStoreClickListener(this, background), null, true);
            updateDialog.show();
        }else{
            updateDialog.setMessage(getString(R.string.checkversion_msg));
            updateDialog.show();
        }
    }

    @Override
    public void onDownloadEvent(final String eventName, final Object data){
        // Events are handed to the main thread, so EventDispatchRunnable can update views whatever
        // thread fired them.
        runOnUiThread(new EventDispatchRunnable(this, eventName, data));
    }

    public void showReceivedError(BrowserWebView webView, String failingUrl, String description){
        // With neither its own network nor a service link, a failed load raises the suspended
        // warning; otherwise only the current tab toasts the error text.
        if(!networkAvailable && !isServiceAvailable()){
            checkLoadSuspended();
        }else if(webView == currentWebView){
            Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        }
    }

    public void setHttpAuthCredentials(String host, String realm, String username, String password){
        currentWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    void loadUrlInTab(String url, boolean openNewTab){
        if(url != null && url.length() > 0){
            loadUrl(url);
        }
    }

    public void scheduleSync(boolean launch){
        // Does nothing after teardown or while a previous SendMessageTask is still recorded in
        // syncThread.
        if(!destroyed && syncThread == null){
            syncThread = new SendMessageTask(this, launch);
            syncThread.start();
        }
    }

    /**
     * The networkAvailable parameter shadows the field. When it is up, the local state is pushed
     * to the peer; when down, wifiState and remoteVersion are reset, loads are cancelled and the
     * client also stops every tab when it has no network of its own.
     */
    public void setNetworkState(boolean networkAvailable, int wifiState){
        remoteSyncPending = false;
        setTopBarBackground(networkAvailable);
        if(networkAvailable){
            sendRemoteSyncState();
        }else{
            this.wifiState = 0;
            if(!BrowserApplication.instance.isServerPackage && !this.networkAvailable){
                stopAllLoading();
            }
            cancelPendingLoad(currentWebView, false);
            remoteVersion = -1;
        }
    }

    public void setNetworkAvailableState(boolean networkAvailable, boolean passive){
        if(destroyed){
            return;
        }
        // Gaining the network cancels both suspended dialogs and clears their fields so they are
        // built fresh next time.
        if(networkAvailable != this.networkAvailable){
            if(networkAvailable){
                this.networkAvailable = true;
                if(syncSuspendedDialog != null){
                    syncSuspendedDialog.cancel();
                    syncSuspendedDialog = null;
                }
                if(loadSuspendedDialog != null){
                    loadSuspendedDialog.cancel();
                    loadSuspendedDialog = null;
                }
            }else{
                this.networkAvailable = false;
            }
        }

        // The server build posts SyncStateTask with "ON" or "OFF" after 3.5 seconds.
        if(BrowserApplication.instance.isServerPackage){
            final String syncState = networkAvailable ? "ON" : "OFF";
            uiHandler.postDelayed(new SyncStateTask(this, syncState), 3500L);
        }
        BrowserWebView webView = getCurrentWebView();
        if(webView != null){
            // Only passive losses raise the suspended warning; the client counts a service link as
            // network for the tab.
            if(BrowserApplication.instance.isServerPackage){
                if(!this.networkAvailable && passive){
                    checkLoadSuspended();
                }
                webView.setNetworkAvailable(this.networkAvailable);
            }else{
                if(!this.networkAvailable && passive && !isServiceAvailable()){
                    checkLoadSuspended();
                }
                webView.setNetworkAvailable(this.networkAvailable || isServiceAvailable());
            }
        }
    }

    /**
     * Asks the remote browser to load the given url.
     * @return -1 when the local service is not bound, 0 when the request was sent, 1 when the remote side is not connected, 2 when sending failed.
     */
    public int connectRemoteService(String startUrl){
        int result = 1;
        // An unbound service is told to disconnect with 1000 passed along, and the result is -1.
        if(!remoteService.isBound()){
            remoteService.disconnect(false, 1000);
            result = -1;
        }else if(!isRemoteConnected()){
            showLoadSuspendedDialog(startUrl != null);
        }else{
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            if(BrowserApplication.instance.isServerPackage){
                intent.setClassName("com.galvalia.screenshare.premium.client", "com.galvalia.screenshare.premium.activity.MainActivity");
            }else{
                intent.setClassName("com.galvalia.screenshare.premium.server", "com.galvalia.screenshare.premium.activity.MainActivity");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The url, its cookies and the user-agent flag are sent only when a start url is
            // given; remote_sync, version_code and wifi_state, 2 with own network and 1 without,
            // are always added.
            if(startUrl != null){
                intent.setData(Uri.parse(startUrl));
                intent.putExtra("cookies", CookieManager.getInstance().getCookie(startUrl));
                intent.putExtra("user_agent", currentWebView.hasDesktopUserAgent());
            }
            intent.putExtra("remote_sync", true);
            intent.putExtra("version_code", getAppVersionCode());
            intent.putExtra("wifi_state", networkAvailable ? 2 : 1);
            int remote = remoteService.sendIntent(intent, getString(R.string.download_new_browser_version_msg),
                    getString(BrowserApplication.instance.isServerPackage ? R.string.remote_browser_download_url : R.string.remote_browser_download_url_tablet));
            // Only a send result of 1 counts as success; then the sync is marked pending and the
            // result is 0, with a wait dialog only when a url was sent.
            if(1 != remote){
                result = 2;
            }else{
                remoteSyncPending = true;
                if(startUrl != null){
                    showProgressDialog(R.string.wait_for_service_bind);
                }
                result = 0;
            }
        }
        return result;
    }

    public List<BrowserWebView> getTabList(){
        return tabList;
    }

    public void finishWithDelay(int delay){
        // Resources are released before finish, and ExitTask is posted to run 1.5 seconds later.
        releaseResources();
        uiHandler.postDelayed(new ExitTask(this), 1500L);
        finish();
    }

    public void onPageStarted(WebView webView, String url){
        // A tab starting a load while the activity is paused needs the global timers running
        // again.
        if(paused){
            resumeWebTimers();
        }
        // A load has started, so any async url waiting on the service is dropped.
        cancelPendingLoad((BrowserWebView)webView, false);
        if(webView == currentWebView){
            updateTopBarColor();
        }
    }

    public void setTopBarBackground(boolean networkAvailable){
        // Client only, and only while this activity has no network of its own: orange for a true
        // argument, blue otherwise.
        if(!BrowserApplication.instance.isServerPackage && !this.networkAvailable){
            findViewById(R.id.topBar).setBackgroundResource(networkAvailable ? R.drawable.navi_back_orange : R.drawable.navi_back_blue);
        }
    }

    /**
     * A single tab is never closed here, only reset to rank 0. Otherwise tabs are sorted with
     * TabOrderComparator and the one it puts last is closed, or the one before it when the last is
     * the protected tab.
     */
    public boolean closeOldestTabExcept(BrowserWebView tab) {
        if(tabList.size() > 0){
            if (tabList.size() == 1) {
                tabList.get(0).recentRank = 0;
            } else {
                tab = tab != null ? tab : currentWebView;
                ArrayList<BrowserWebView> sortedArray = new ArrayList<BrowserWebView>();
                sortedArray.addAll(tabList);
                Collections.sort(sortedArray, new TabOrderComparator(this));
                int index = sortedArray.size() - 1;
                if (sortedArray.get(index) == tab) {
                    BrowserWebView nextTab = sortedArray.get(--index);
                    closeWebView(nextTab);
                } else {
                    BrowserWebView closeTab = sortedArray.get(index);
                    closeWebView(closeTab);
                }
                onTabsChanged();
            }
        }
        return true;
    }

    /**
     * Switches back from the url editor to the read-only url and hands focus to the page.
     */
    public void showUrlText() {
        urlEditText.clearListSelection();
        urlEditText.setVisibility(View.GONE);
        settingsButton.setVisibility(View.VISIBLE);
        urlText.setVisibility(View.VISIBLE);

        currentWebView.requestFocus();
    }

    public void onPageFinished(WebView webView, String loadedUrl) {
        // A load that ends while paused lets the global timers pause.
        if(paused){
            pauseTimersIfIdle();
        }
        // A tab that finished with neither url nor original url, and was not stopped through
        // isLoadStopped, is closed.
        if(webView.getUrl() == null && webView.getOriginalUrl() == null && webView instanceof BrowserWebView){
            if(!((BrowserWebView)webView).isLoadStopped()){
                closeWebView((BrowserWebView)webView);
            }
        } else if(webView == currentWebView){
            updateToolbar();
            if(loadedUrl != null){
                saveLastUrl(loadedUrl);
                WebIconDatabase.getInstance().retainIconForPageUrl(loadedUrl);
                // The sync tip is shown at most once a calendar day. The stored time defaults to
                // now, so the first check matches and shows it; a time stored yesterday fails
                // isToday and shows it again, storing the new time.
                if(!isSpecialUrl(loadedUrl) && PurchaseManager.getInstance().getPreferences().getBoolean("ShowSyncingActionTips", true) && (networkAvailable || wifiState == 2)){
                    long currentTime = System.currentTimeMillis();
                    long lastTipsTime = PurchaseManager.getInstance().getPreferences().getLong("ShowSyncingActionTipsTime", currentTime);
                    if(!DateUtils.isToday(lastTipsTime) || currentTime == lastTipsTime){
                        SharedPreferences.Editor editor = PurchaseManager.getInstance().getPreferences().edit();
                        editor.putLong("ShowSyncingActionTipsTime", currentTime);
                        editor.commit();
                        showSyncTipsDelayed();
                    }
                }
            }
        }
    }

    /**
     * A tab with a negative rank only makes every rank go up by one, its own included. Otherwise
     * the other tabs get ranks 1, 2, … in comparator order and the selected tab gets 0: sorted [B,
     * A, C] with A selected gives B=1, C=2, A=0.
     */
    public void sortTabsAndSelect(BrowserWebView tab){
        if( tab.recentRank < 0 ){
            for(BrowserWebView wv : tabList){
                wv.recentRank ++;
            }
            return;
        }
        ArrayList<BrowserWebView> sortedArray = new ArrayList<BrowserWebView>();
        sortedArray.addAll(tabList);
        Collections.sort(sortedArray, new TabOrderComparator(this));
        int rank = 1;
        for(int i=0; i < sortedArray.size(); i++){
            BrowserWebView wv = sortedArray.get(i);
            if(wv == tab){
                continue;
            }
            wv.recentRank = rank;
            rank ++;
        }
        tab.recentRank = 0;
    }

    /**
     * When sync becomes available, the remote info is refreshed and a client without a service
     * link connects; when it goes away, the sync state is reset, loads stop on a client with no
     * network, the bar turns blue and the wait dialog goes.
     */
    public void setSyncState(boolean syncAvailable){
        if(syncAvailable){
            refreshRemoteInfo();
            if(!BrowserApplication.instance.isServerPackage && !isServiceAvailable()){
                connectRemoteService(null);
            }
        }else{
            this.wifiState = 0;
            if(!BrowserApplication.instance.isServerPackage && !networkAvailable){
                stopAllLoading();
            }
            remoteSyncPending = false;
            setTopBarBackground(false);
            dismissProgressDialog();
        }
    }

    public boolean isSpecialUrl(String url){
        return url != null && (url.startsWith("about:") || url.startsWith("file:///android_asset/"));
    }

    /**
     * The top bar background (orange or blue) only matters on the client.
     */
    public void updateTopBarColor(){
        if(!BrowserApplication.instance.isServerPackage){
            // Orange means pages go through the service because the device has no network of its
            // own.
            boolean isSync = isServiceAvailable() && !networkAvailable;
            findViewById(R.id.topBar).setBackgroundResource(isSync ? R.drawable.navi_back_orange : R.drawable.navi_back_blue);
        }
    }

    public void removeWebView(BrowserWebView tab) {
        ArrayList<BrowserWebView> sortedArray = new ArrayList<BrowserWebView>();
        sortedArray.addAll(tabList);
        Collections.sort(sortedArray, new TabOrderComparator(this));
        // Every tab after the removed one in list order loses one rank; removing index 1 of four
        // tabs lowers the ranks of the tabs at 2 and 3.
        for (int i=0; i<tabList.size(); i++) {
            BrowserWebView t = tabList.get(i);
            if(t == tab){
                for (int j=i+1; j<tabList.size(); j++) {
                    tabList.get(j).recentRank --;
                }
                break;
            }
        }
        tabList.remove(tab);
        onTabsChanged();
    }

    protected void saveLastUrl(String currentUrl){
        // restoreSession reads this preference back when the restore-last-page preference is on.
        SharedPreferences.Editor editor = PurchaseManager.getInstance().getPreferences().edit();
        editor.putString("EXTRA_SAVED_URL", currentUrl);
        editor.commit();
    }

    public boolean showLoadSuspendedDialog(boolean retry){
        // The server build shows the sync dialog only on retry; the client picks sync or load
        // wording by retry, with AsyncUrlClickListener on the negative button.
        if(BrowserApplication.instance.isServerPackage){
            if(retry){
                showConfirmDialog(R.string.syncSuspendedTitle, R.string.syncSuspendedAndTryScreenshare,
                        new ServiceDialogClickListener(this), new SyncSuspendedClearListener(this), new SyncSuspendedCancelListener(this));
            }
        }else{
            showConfirmDialog(retry ? R.string.syncSuspendedTitle : R.string.loadSuspendedTitle, retry ? R.string.syncSuspendedAndTryScreenshare : R.string.loadSuspendedAndTryScreenshare,
                    new ServiceDialogClickListener(this), new AsyncUrlClickListener(this), new SyncSuspendedCancelListener(this));
        }
        return false;
    }

    /**
     * Inverse of showUrlText: hides the read-only url and settings button and focuses the editor.
     */
    public void showUrlEditor(){
        urlText.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        urlEditText.setVisibility(View.VISIBLE);
        urlEditText.requestFocus();
    }

    /**
     * The two window flags are set as opposites, so only one of them is on after each call.
     */
    public void setFullscreenFlags(boolean requestFullscreen) {
        if(requestFullscreen){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * A tab not in the list gives true with nothing changed. Animations are cleared so the removal
     * is not animated. Closing the current tab follows closeCurrentTab and can fail on the last
     * tab; for another tab, the displayed child is set again because removing a tab before the
     * current one shifts it, so current at 3 with 1 closed moves to 2.
     */
    public boolean closeWebView(BrowserWebView tab){
        boolean result = true;
        if(tabList.indexOf(tab) >= 0){
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            if(currentWebView == tab){
                result = closeCurrentTab();
            }else{
                synchronized (viewFlipper) {
                    viewFlipper.removeView(tab.customViewContainer);
                    tabManager.releaseWebView(tab);
                    removeWebView(tab);
                    viewFlipper.setDisplayedChild(tabList.indexOf(currentWebView));
                }

                sortTabsAndSelect(currentWebView);
                updateToolbar();
            }
        }
        return result;
    }

    /**
     * A non-empty url always gets a new tab, after freeing one tab first under low memory; the
     * result says whether anything was opened.
     */
    boolean loadUrlIfNotEmpty(String url){
        boolean result = false;
        if(url != null && url.length() > 0){
            result = true;
            if(isLowMemory() && viewFlipper.getChildCount() > 1){
                closeOldestOtherTab();
            }
            addHomeTab(false);
            loadUrl(url);
        }
        return result;
    }

    public void refreshProgress(){
        updateProgress(currentWebView, currentWebView.getProgress());
    }

    /**
     * A tab whose container is not in the flipper is ignored. The current tab is only re-ranked
     * and redrawn; any other tab is shown by showTabTask on a later pass, and an earlier queued
     * switch is cancelled so only the latest target wins.
     */
    public void showTabLater(BrowserWebView tab){
        int index = viewFlipper.indexOfChild(tab.customViewContainer);
        if(index < 0){
            return;
        }
        if(tab == currentWebView){
            sortTabsAndSelect(currentWebView);
            currentWebView.invalidate();
            updateToolbar();
        }else{
            cancelShowTab();
            showTabTask.setTargetPage(index);
            uiHandler.post(showTabTask);
        }
    }

    public void loadUrl(String newUrl) {
        if(newUrl != null && newUrl.length() > 0){
            // Any running load stops first; the same url is reloaded, while a new one goes through
            // searchOrLoad.
            if (currentWebView.isLoading()) {
                currentWebView.stopLoading();
            }
            if(!currentWebView.isCurrentUrl(newUrl)){
                currentWebView.searchOrLoad(newUrl);
            }else{
                currentWebView.reload();
            }
        }
    }

    /**
     * The preference is saved, the checkbox is updated at the desktop-view row index of each menu
     * for this build, and only the current tab switches user agent and reloads.
     */
    public void setDesktopUserAgent(boolean enable){
        SharedPreferences.Editor preferenceEditor = PurchaseManager.getInstance().getPreferences().edit();
        preferenceEditor.putBoolean("BrowserUseDesktopUserAgent", enable);
        preferenceEditor.commit();
        if(BrowserApplication.instance.isServerPackage){
            portraitMenu.setItemChecked(1, enable);
            landscapeMenu.setItemChecked(6, enable);
        }else{
            portraitMenu.setItemChecked(0, enable);
            landscapeMenu.setItemChecked(2, enable);
        }
        currentWebView.setDesktopUserAgent(enable);
        currentWebView.reloadOrLoad(null);
    }

    public void clearUrlFocus(){
        urlEditText.clearFocus();
    }

    /**
     * Every tab is marked not cached; only the current tab is reloaded, and only on request.
     */
    public void resetTabs(boolean reloadCurrent){
        for(BrowserWebView tab : tabList){
            tab.setPageCached(false);
        }
        if(reloadCurrent){
            currentWebView.reload();
        }
    }

    public boolean syncUrlToRemote(String currentUrl){
        boolean result = false;
        // Calls within 3 seconds of the last accepted one are dropped: after one at 0 ms, a call
        // at 2000 ms is ignored and one at 3000 ms passes. The timestamp is taken before the
        // empty-url check, so an empty call also starts a new window.
        if(System.currentTimeMillis() - lastSyncTime < 3000L){
            return result;
        }
        lastSyncTime = System.currentTimeMillis();
        if(currentUrl == null || currentUrl.length() <= 0){
            return result;
        }

        // With a service link, the url, its cookies and the user-agent flag go to the peer as JSON
        // through sendData, and the peer browser is launched with a progress dialog; a failed send
        // only toasts.
        if(isServiceAvailable()){
            if(!checkRemoteVersion()){
                launchRemoteBrowser();
            }else{
                String cookie = CookieManager.getInstance().getCookie(currentUrl);
                JSONObject request = new JSONObject();
                try {
                    request.put("remote_sync", true);
                    request.put("url", currentUrl);
                    request.put("cookies", cookie);
                    request.put("user_agent", currentWebView.hasDesktopUserAgent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(remoteService.sendData(-678, request.toString().getBytes())){
                    launchRemoteBrowser();
                    showProgressDialog(R.string.sync_current_URL);
                    result = true;
                }else{
                    Toast.makeText(this, R.string.sync_url_to_remote_device_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            // Without a link, connectRemoteService carries the url; -1 does nothing more, 1 and 2
            // drop any pending load (2 also toasts), and a successful send shows the progress
            // dialog.
            switch(connectRemoteService(currentUrl)){
                case -1:{
                    break;
                }
                case 1:{
                    cancelPendingLoad(currentWebView, false);
                    break;
                }
                case 2:{
                    Toast.makeText(this, R.string.no_connection_with_remote_device, Toast.LENGTH_SHORT).show();
                    cancelPendingLoad(currentWebView, false);
                    break;
                }
                case 5:{
                    cancelPendingLoad(currentWebView, false);
                    break;
                }
                default:{
                    if(checkRemoteVersion()){
                        showProgressDialog(R.string.sync_current_URL);
                    }
                    break;
                }
            }
        }
        return result;
    }

    public void initToolbar() {
        stopIcon = DialogHelper.loadDrawable(MainActivity.this, R.drawable.ic_navi_stop);
        reloadIcon = DialogHelper.loadDrawable(MainActivity.this, R.drawable.ic_navi_reload);

        loadingProgress = (ProgressBar)findViewById(R.id.LoadingProgress);
        loadingProgress.setMax(100);

        urlText = (TextView) findViewById(R.id.UrlText);
        urlText.setOnClickListener(new AddressBarClickListener(this));

        urlEditText = (AutoCompleteTextView) findViewById(R.id.RealUrlText);
        urlEditText.setOnFocusChangeListener(new UrlFocusChangeListener(this));
        urlEditText.setOnKeyListener(new UrlBarKeyListener(this));

        // url suggestions shown while typing
        String[] from = new String[]{"URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL"};
        // The adapter starts with no cursor; UrlFilterQueryProvider supplies rows as the user
        // types and UrlCursorConverter turns a chosen row back into text.
        UrlSuggestionAdapter suggestionAdapter = new UrlSuggestionAdapter(this, R.layout.url_autocomplete_line, null, from,
                new int[]{R.id.AutocompleteTitle, R.id.AutocompleteUrl});
        suggestionAdapter.setCursorToStringConverter(new UrlCursorConverter(this));
        suggestionAdapter.setFilterQueryProvider(new UrlFilterQueryProvider(this));
        // Suggestions start after the first typed character.
        urlEditText.setThreshold(1);
        urlEditText.setAdapter(suggestionAdapter);

        urlText.setCompoundDrawablePadding(5);
        urlEditText.setCompoundDrawablePadding(5);

        urlText.setOnTouchListener(new AddressBarTouchListener(this));

        settingsButton = (ImageButton) findViewById(R.id.SettingsBtn);
        settingsButton.setOnClickListener(new OptionsMenuClickListener(this));
    }

    /**
     * tel: urls open the dialler, sms: urls the messaging app, and anything else a generic view
     * intent; a failure outside the sms branch shows an error dialog, while a missing sms app is
     * ignored.
     */
    public void openExternalUrl(String url){
        try{
            if (url.startsWith("tel:")){
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }else if (url.startsWith("sms:")){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String address;
                    // For "sms:12345?body=hi" the address is "12345" and "hi" goes into sms_body;
                    // without a '?' everything after "sms:" is the address.
                    int parmIndex = url.indexOf('?');
                    if (parmIndex == -1) {
                        address = url.substring(4);
                    } else {
                        address = url.substring(4, parmIndex);

                        // If body, then set sms body
                        String query = Uri.parse(url).getQuery();
                        if (query != null && query.startsWith("body=")) {
                            intent.putExtra("sms_body", query.substring(5));
                        }
                    }
                    intent.setData(Uri.parse("sms:" + address));
                    intent.putExtra("address", address);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                }catch(ActivityNotFoundException error){
                }
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception ex) {
            // if it fails, notify the user
            new AlertDialog.Builder(this)
                .setTitle(R.string.Main_VndErrorTitle)
                .setMessage(String.format(getString(R.string.Main_VndErrorMessage), url))
                .setPositiveButton(android.R.string.ok, new OpenErrorOkListener(this))
                .setCancelable(true)
                .create().show();
        }
    }

    boolean addHomeTab(boolean openHome){
        // Appends a new tab at the end of the flipper; openHome decides whether the home page
        // loads in it.
        return createWebViewTab(openHome, -1, false);
    }

    public void stopAllLoading(){
        for(BrowserWebView tab : tabList){
            if(tab.isLoading()){
                tab.stopLoading();
            }
        }
    }

    public void setBottomBarVisible(boolean visible){
        bottomBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTopBarVisible(boolean visible){
        // Only the client layout has this view, so the server build does nothing.
        if(!BrowserApplication.instance.isServerPackage){
            findViewById(R.id.fakeTopBarLayout).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean checkRemoteVersion(){
        // Stores the "b_version" field of the remote info in remoteVersion; missing or bad data is
        // only printed.
        String remoteInfo = remoteService.getRemoteInfo();
        try {
            remoteVersion = new JSONObject(remoteInfo).getInt("b_version");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void openBookmarks(boolean showBookmarksFirst){
        // Opened with request code 0; onActivityResult loads the url it returns.
        Intent intent = new Intent(this, FragmentBookmarkHistoryTabs.class);
        intent.putExtra("SHOW_BOOKMARK_FIRST", showBookmarksFirst);
        startActivityForResult(intent, 0);
    }

    public boolean refreshRemoteInfo(){
        // A null info leaves both fields unchanged; otherwise "l_network_up" true sets wifiState
        // to 2 and false sets it to 1.
        String remoteInfo = remoteService.getRemoteInfo();
        if(remoteInfo != null){
            try {
                JSONObject info = new JSONObject(remoteInfo);
                remoteVersion = info.getInt("b_version");
                wifiState = info.getBoolean("l_network_up") ? 2 : 1;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void showDownloadBrowserDialog(){
        // Built once with RemoteDownloadClickListener and RemoteDownloadCancelListener, then only
        // given its message again and shown.
        if(updateDialog == null){
            updateDialog = createAlertDialog(android.R.drawable.ic_dialog_alert, R.string.alert_download_browser_title,
                    R.string.download_new_browser_version_msg, new RemoteDownloadClickListener(this),
                    new RemoteDownloadCancelListener(this), true);
            updateDialog.show();
        }else{
            updateDialog.setMessage(getString(R.string.download_new_browser_version_msg));
            updateDialog.show();
        }
    }

    /**
     * Client build only. When the peer's network comes up, a pending load is retried with plugins
     * on if the device has no network, both suspended dialogs are cleared and wifiState becomes 2.
     * When it goes down on a device without network, the alert appears only on the change to state
     * 1, the wait dialog goes and every tab is told the network is unavailable.
     */
    protected void onPeerNetworkChanged(boolean peerNetworkUp){
        if(!BrowserApplication.instance.isServerPackage){
            if(peerNetworkUp){
                if(!BrowserApplication.instance.isServerPackage){
                    if(!networkAvailable && currentWebView.hasPendingLoad()){
                        currentWebView.setPluginsEnabled(true);
                        currentWebView.reloadOrLoad(null);
                    }
                    if(syncSuspendedDialog != null){
                        syncSuspendedDialog.cancel();
                        syncSuspendedDialog = null;
                    }
                    if(loadSuspendedDialog != null){
                        loadSuspendedDialog.dismiss();
                        loadSuspendedDialog = null;
                    }
                    wifiState = 2;
                }
            }else{
                if(!BrowserApplication.instance.isServerPackage && !networkAvailable){
                    if(wifiState != 1){
                        showAlertWithTitle(R.string.loadSuspendedTitle, R.string.tabletLoadSuspended);
                    }
                    wifiState = 1;
                    dismissProgressDialog();
                    for(BrowserWebView tab : tabList){
                        tab.setNetworkAvailable(false);
                    }
                }
                wifiState = 1;
            }
        }
    }

    public boolean isServiceAvailable(){
        // True while the remote service reports a connection, the link pages go through when the
        // device lacks its own network.
        return remoteService.isConnected();
    }

    /**
     * Returns 0 when this package's own info cannot be read.
     */
    public int getAppVersionCode(){
        int versionCode = 0;
        PackageManager packageManager = getPackageManager();
        try {
            versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public boolean isRemoteConnected(){
        // -1 is the only remote state treated as disconnected.
        return remoteService.getRemoteState() != -1;
    }

    /**
     * Request 0 brings a url from the bookmarks screen and opens it in a new tab or the current
     * one; request 2 completes a pending file upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 0){
            if(intent != null){
                Bundle extras = intent.getExtras();
                if(extras != null){
                    String url = extras.getString("EXTRA_ID_URL");
                    if(extras.getBoolean("EXTRA_ID_NEW_TAB")){
                        loadUrlIfNotEmpty(url);
                    }else{
                        loadUrl(url);
                    }
                }
            }
        }else if(requestCode == 2 && fileUploadCallback != null){
            Uri data;
            if(intent != null && resultCode == Activity.RESULT_OK){
                data = intent.getData();
            }else{
                data = null;
            }
            // the camera writes to the prepared file and returns no intent
            if(data == null && intent == null && resultCode == Activity.RESULT_OK && cameraImagePath != null){
                File file = new File(cameraImagePath);
                if(file.exists()){
                    data = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
                }
            }
            fileUploadCallback.onReceiveValue(data);
            fileUploadCallback = null;
        }
    }

    /**
     * Nothing is redone while a fullscreen view is open. The sync tip is dismissed and reshown so
     * it fits the new layout, and a slide menu left open in the old orientation is closed and the
     * other one opened 500 ms later.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(fullscreenView == null){
            if(Build.VERSION.SDK_INT >= 16){
                // toggle the layout algorithm to force a relayout of the page
                WebSettings settings = currentWebView.getSettings();
                WebSettings.LayoutAlgorithm layoutAlgorithm = settings.getLayoutAlgorithm();
                settings.setLayoutAlgorithm(layoutAlgorithm.compareTo(WebSettings.LayoutAlgorithm.NORMAL) == 0
                        ? WebSettings.LayoutAlgorithm.NARROW_COLUMNS : WebSettings.LayoutAlgorithm.NORMAL);
                updateToolbar();
                settings.setLayoutAlgorithm(layoutAlgorithm);
            }else{
                updateToolbar();
            }
            if(syncTip.isShowing()){
                syncTip.dismiss();
                showSyncTipsDelayed();
            }
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(portraitMenu.isShowing()){
                    portraitMenu.dismiss();
                    uiHandler.postDelayed(new ShowLandscapeMenuTask(this), 500L);
                }
            }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && landscapeMenu.isShowing()){
                landscapeMenu.dismiss();
                uiHandler.postDelayed(new ShowPortraitMenuTask(this), 500L);
            }
        }
    }

    /**
     * The url comes from the item's intent, or from contextUrl for image anchors and unknown hits;
     * without a url the default handling runs. Ids 11 to 17 map to: load here, new tab, sync to
     * peer, download, copy, and 17 to share.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item != null){
            Intent intent = item.getIntent();
            if(intent == null){
                return super.onContextItemSelected(item);
            }
            String url = intent.getStringExtra("EXTRA_ID_URL");
            int type = intent.getIntExtra("EXTRA_ID_TYPE", 0);
            if((type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.UNKNOWN_TYPE) && contextUrl != null){
                url = contextUrl;
            }
            if(url == null){
                return super.onContextItemSelected(item);
            }
            switch(item.getItemId()){
                case 11:
                    loadUrl(url);
                    return true;
                case 12:{
                    if(isLowMemory() && viewFlipper.getChildCount() > 1){
                        closeOldestOtherTab();
                    }
                    // The new tab goes right of the displayed one and becomes current, so the next
                    // loadUrl fills it.
                    createWebViewTab(false, viewFlipper.getDisplayedChild(), false);
                    loadUrl(url);
                    return true;
                }
                case 13:{
                    syncUrlToRemote(url);
                    return true;
                }
                case 14:
                    handleDownload(url, null, null, null, 0L);
                    return true;
                case 15:
                    if(url != null){
                        DialogHelper.copyToClipboard(this, url, getString(R.string.Commons_UrlCopyToastMessage));
                    }
                    return true;
                case 17:
                    if(url != null){
                        DialogHelper.shareText(this, "", url);
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order matters: PurchaseManager gets the preferences before initViews reads them,
     * remoteService is set before restoreState uses it, the flipper is emptied so tabs come only
     * from createWebViewTab, and networkAvailable is known before restoreState checks it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        com.google.a.a.a.n.a().a((Context) this);
        instance = this;
        BrowserWebView.initReflectionMethods();
        PurchaseManager.getInstance().setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        if(PurchaseManager.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", false)){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(BrowserApplication.instance.isServerPackage ? R.layout.activity_main : R.layout.activity_main_large);
        connectionMonitor = new ConnectionMonitor(this);
        remoteService = BrowserApplication.instance.connection;
        BrowserApplication.instance.startConnection();
        // A connection is started unless the service is already bound and still connecting.
        if(!remoteService.isBound() || !remoteService.isConnecting()){
            remoteService.connect();
        }
        setProgressBarVisibility(true);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        viewFlipper.removeAllViews();
        initContentProvider();
        registerPreferenceListener();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, connectivityFilter);
        browserReceiver = new BrowserActionReceiver(this);
        registerReceiver(browserReceiver, new IntentFilter("com.galvalia.screenshare.browser.ACTION"));
        initIconDatabase();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(activeNetworkInfo != null){
            // bluetooth connections do not count as network
            networkAvailable = activeNetworkInfo.isAvailable() && activeNetworkInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH;
        }
        // Without its own network, a sync is scheduled with launch set to true.
        if(!networkAvailable){
            scheduleSync(true);
        }
        restoreState(savedInstanceState);
        if(networkAvailable){
            new NetworkCheckThread(this).start();
        }
    }

    @Override
    protected void onDestroy() {
        // Skipped when finishWithDelay already released everything.
        if(!destroyed){
            releaseResources();
        }
        connectionMonitor.release();
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if((contentDisposition == null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10)) && (mimeType == null || !mimeType.startsWith("text/"))){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimeType);
            ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if(info != null){
                ComponentName componentName = getComponentName();
                if(!componentName.getPackageName().equals(info.activityInfo.packageName)
                        || !componentName.getClassName().equals(info.activityInfo.name)){
                    try{
                        startActivity(intent);
                        return;
                    }catch(ActivityNotFoundException e){
                    }
                }
            }
        }
        handleDownload(url, userAgent, contentDisposition, mimeType, contentLength);
    }

    /**
     * Back is consumed and runs goBack unless a fullscreen view is showing, in which case onKeyUp
     * closes it; menu is swallowed while fullscreen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(fullscreenView == null){
                    goBack();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if(fullscreenView != null){
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press sends the whole task to the background.
        boolean result = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                moveTaskToBack(true);
                break;
            default:
                result = super.onKeyLongPress(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Back closes a fullscreen view, menu toggles the slide menu for the current orientation, and
     * search is swallowed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(fullscreenView != null){
                    exitFullscreenVideo();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if(fullscreenView == null){
                    clearUrlFocus();
                    toggleOptionsMenu();
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Acts only below 25,165,824 bytes (24 MiB) with at least one tab. With several tabs, every
     * background tab frees memory and then size / 2 + 1 of them are closed after sorting, so 5
     * tabs with 4 in the background close 3; with a single tab it just stops loading and frees
     * memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        if(memoryInfo.availMem <= 25165824L && tabList.size() != 0){
            if(tabList.size() != 1){
                System.gc();
                DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
                    R.string.alert_title, R.string.forced_to_free_memory);
                ArrayList<BrowserWebView> backgroundTabs = new ArrayList<BrowserWebView>();
                for(BrowserWebView tab : tabList){
                    if(tab != currentWebView){
                        backgroundTabs.add(tab);
                        tab.freeMemory();
                        System.gc();
                    }
                }
                Collections.sort(backgroundTabs, new DescendingCountComparator(this));
                synchronized (viewFlipper) {
                    // close about half of the background tabs
                    int closeCount = backgroundTabs.size() / 2 + 1;
                    for(int i = 0; i < closeCount; i++){
                        closeWebView(backgroundTabs.get(i));
                        System.gc();
                    }
                }
                System.gc();
                return;
            }
            if(tabList.get(0) != currentWebView){
            }
            if(currentWebView != null){
                if(currentWebView.isLoading()){
                    currentWebView.stopLoading();
                }
                currentWebView.freeMemory();
            }
            System.gc();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent replaces getIntent so later restores see it.
        setIntent(intent);
        String action = intent.getAction();
        String dataString = intent.getDataString();
        boolean remoteSync = intent.getBooleanExtra("remote_sync", false);
        // A launch from the peer connects the service or starts the peer browser, and
        // RemoteSyncCheckTask runs 3.5 seconds later.
        if(remoteSync){
            if(!isServiceAvailable()){
                connectRemoteService(null);
            }else{
                launchRemoteBrowser();
            }
            uiHandler.postDelayed(new RemoteSyncCheckTask(this), 3500L);
        }
        if("com.galvalia.screenshare.missemailapk.VIEW".equals(action)){
            sendEmail(intent.getData());
        }else if(remoteService.isConnecting()){
            uiHandler.postDelayed(new DelayedIntentTask(this, intent, dataString), 250L);
        }else if("com.galvalia.screenshare.qsg.VIEW".equals(action)){
            loadUrl(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString()) ? "file:///android_asset/QSG_fr.htm"
                    : "file:///android_asset/QSG.htm");
        }else if("com.galvalia.screenshare.faq.VIEW".equals(action)){
            loadUrl(Locale.getDefault().getLanguage().equals(Locale.FRENCH.toString()) ? "file:///android_asset/FAQ_fr.htm"
                    : "file:///android_asset/FAQ.htm");
        }else{
            if(!networkAvailable && !isServiceAvailable() && !BrowserApplication.instance.isServerPackage){
                connectRemoteService(null);
            }
            // An ordinary url opens in a new tab; a url from the peer loads in the current tab
            // after its cookies are applied.
            if(!remoteSync){
                loadUrlIfNotEmpty(dataString);
            }else{
                applyRemoteCookies(intent, dataString);
                BrowserApplication.instance.sendOpenedUrlDelayed(dataString);
                loadUrl(dataString);
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Guarded by paused so a repeated pause does not double-count foreground time; the queued
     * prompt tasks are removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!paused){
            currentWebView.pauseWebView();
            paused = true;
            pauseTimersIfIdle();
            EventBus.getInstance().unregister(this);
            foregroundTime += System.currentTimeMillis() - resumedAt;
            uiHandler.removeCallbacks(premiumPromptTask);
            uiHandler.removeCallbacks(productsPromptTask);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullscreenFlags(false);
        if(paused){
            resumeWebTimers();
            paused = false;
            currentWebView.resumeWebView();
            updateWindowButtons();
            resumedAt = System.currentTimeMillis();
            if(!BrowserApplication.instance.isServerPackage){
                // The prompt is posted for the time still missing: after 4 minutes in front the
                // delay is 6 minutes. The premium prompt is chosen when its stored date is at
                // least seven days older than resumedAt, and the default of 0 makes the premium
                // prompt come first.
                if(foregroundTime < PROMPT_FOREGROUND_TIME){
                    long premiumShown = PurchaseManager.getInstance().getPreferences().getLong("MarketStrategyForPremiumBrowserDate", 0L);
                    uiHandler.postDelayed(resumedAt - premiumShown >= PREMIUM_PROMPT_INTERVAL ? premiumPromptTask : productsPromptTask,
                            PROMPT_FOREGROUND_TIME - foregroundTime);
                }
            }
            EventBus.getInstance().register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // restoreSession reads this url back when the activity is recreated.
        outState.putString("EXTRA_SAVED_URL", currentWebView.getUrl());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.a.a.a.n.a().a(this);
    }

    @Override
    protected void onStop() {
        // Dialogs are dismissed and their fields cleared, so they are built again after a restart.
        dismissProgressDialog();
        dismissDialogs();
        super.onStop();
        com.google.a.a.a.n.a().b(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        // Any touch on the page drops url-editing focus before gestures are checked.
        clearUrlFocus();
        return gestureDetector.onTouchEvent(event);
    }

    public void dismissProgressDialog(){
        progressController.dismiss();
    }

    /**
     * Each dialog field is cleared after dismissal so the show methods build new ones next time.
     */
    public void dismissDialogs(){
        if(updateDialog != null){
            updateDialog.dismiss();
            updateDialog = null;
        }
        if(syncSuspendedDialog != null){
            syncSuspendedDialog.dismiss();
            syncSuspendedDialog = null;
        }
        if(loadSuspendedDialog != null){
            loadSuspendedDialog.dismiss();
            loadSuspendedDialog = null;
        }
    }

    public void sendRemoteSyncState(){
        if(remoteService.isConnected()){
            // Sent only while connected; the payload is the text "ON" or "OFF" for the device's
            // own network.
            remoteService.sendData(-683, networkAvailable ? "ON".getBytes() : "OFF".getBytes());
        }
    }

    public boolean isNetworkAvailable(){
        return networkAvailable;
    }

    public void launchServiceDialog(){
        try{
            // Opens the service app's dialog screen with request code 4, passing the title,
            // content and checkbox flag; a missing activity shows an alert.
            Intent intent = new Intent(this, com.galvalia.screenshare.service.activity.MainActivity.class);
            intent.putExtra("DialogControlCommand", 4);
            intent.putExtra("title", getString(R.string.launch_service_title));
            intent.putExtra("content", getText(R.string.launch_service_message));
            intent.putExtra("show_checkbox", true);
            startActivityForResult(intent, 4);
        }catch(ActivityNotFoundException e){
            DialogHelper.showAlertDialog(this, android.R.drawable.ic_dialog_alert,
                R.string.alert_title, R.string.screenshare_service_notfound);
        }
    }

    /**
     * destroyed is set first so concurrent sync and network callbacks stop. All steps run in one
     * try block, so the first exception skips the rest. The last url is saved before the tabs are
     * cleared; the cache is cleared through currentWebView, still referenced after the flipper is
     * emptied.
     */
    protected void releaseResources(){
        destroyed = true;
        paused = true;
        try{
            dismissDialogs();
            cancelPendingLoad(currentWebView, false);
            BrowserApplication.instance.stopConnection();
            remoteService.shutdown(false);
            if(connectivityReceiver != null){
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }
            if(browserReceiver != null){
                unregisterReceiver(browserReceiver);
                browserReceiver = null;
            }
            saveLastUrl(currentWebView.getUrl());
            EventBus.getInstance().unregister(this);
            PurchaseManager.getInstance().syncAllItems();
            for(BrowserWebView tab : tabList){
                if(tab.isLoading()){
                    tab.stopLoading();
                }
            }
            WebIconDatabase.getInstance().close();
            PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
            viewFlipper.removeAllViews();
            tabList.clear();
            tabManager.releaseAll();
            tabManager = null;
            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PrivacyClearCacheOnExit", true)){
                currentWebView.clearCache(true);
                deleteDatabase("webview.db");
                deleteDatabase("webviewCache.db");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void showMenuForOrientation(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Shows the menu for the current orientation anchored to the settings button.
            landscapeMenu.showAnchored(settingsButton);
        }else{
            portraitMenu.showAnchored(settingsButton);
        }
    }

    public void toggleOptionsMenu(){
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(landscapeMenu.isShowing()){
                landscapeMenu.dismiss();
            }else{
                landscapeMenu.showAnchored(settingsButton);
            }
        }else if(portraitMenu.isShowing()){
            portraitMenu.dismiss();
        }else{
            portraitMenu.showAnchored(settingsButton);
        }
    }

    public void startBackgroundCheck(){
        // The check runs on its own new thread.
        BackgroundCheckTask checkTask = new BackgroundCheckTask(this, null);
        new Thread(checkTask).start();
    }

    public void exitFullscreenVideo(){
        if(fullscreenView != null){
            setFullscreenFlags(false);
            FrameLayout decor = (FrameLayout)getWindow().getDecorView();
            // The chrome client's callback is told before the container leaves the decor, and the
            // fields are cleared so a new fullscreen view can be shown.
            customViewCallback.onCustomViewHidden();
            decor.removeView(customViewContainer);
            customViewContainer = null;
            fullscreenView = null;
        }
    }

    /**
     * Six or more tabs count as low memory regardless of free memory; otherwise it is less than
     * 31,457,280 bytes (30 MiB) available.
     */
    public boolean isLowMemory(){
        boolean result;
        if(tabList.size() >= 6){
            result = true;
        }else{
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            result = memoryInfo.availMem < 31457280L;
        }
        return result;
    }
}
