/*
 * Starts the browser's MainActivity through AppHost for each test. setUp gives it a loopback
 * HttpServer that answers both the home page and the version check, a connected Wi-Fi network, and
 * preferences for the home page, the last version and the search URL. Tests drive the screen with
 * clicks, key events, gestures, intents and WebChromeClient callbacks. They read results from the
 * ShadowWebView's last loaded URL, the tab list, the started intents, the dialogs and the toasts.
 * server() lets expectations differ between the server and client variants; the last tests check
 * UrlUtils, tab order and the desktop user agent directly.
 */
package com.galvalia.screenshare.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.f.BrowserWebView;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;
import com.galvalia.screenshare.premium.util.UrlUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's main screen, started as the start does (AppHost), in the variant being built. The
 * host's WebViews load no pages: a job's result is the URL and settings a tab was given. The home
 * page and the update server are a small HTTP server on loopback, so the network probe finds the
 * Internet there.
 */
@RunWith(HostRunner.class)
public class MainScreenTest {

    private HttpServer server;
    private String home;
    /**
     * The number the /version path answers; 1 matches the LastVersionCode set in setUp, and a test
     * raises it to 7 to get the update dialog.
     */
    private int latestVersion = 1;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free loopback port, so home carries a different port from run to run.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any path starting with /version answers latestVersion as text; every other path
            // answers the body home.
            byte[] body = (exchange.getRequestURI().getPath().startsWith("/version") ? String.valueOf(latestVersion) : "home").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        home = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager reports a connected Wi-Fi network, which is what
        // isNetworkAvailable is checked against.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The search URL keeps %s as the slot for the query; LastVersionCode 1 keeps the start
        // from counting as a first run, which would load the quick start.
        prefs().edit().putString("GeneralHomePage", home).putInt("LastVersionCode", 1)
                .putString("GeneralSearchUrl", "http://search.example/?q=%s").commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    private static boolean server() {
        // The application's flag for the server variant; tests branch on it where the two
        // variants' menus and prompts differ.
        return BrowserApplication.instance.isServerPackage;
    }

    /**
     * A null url starts on the home page from the preferences, while a URL goes into the intent as
     * the page to open; 500 ms of idle follow the 1000 given to open.
     */
    private MainActivity start(String url) throws Exception {
        AppHost.startServiceProcess();
        MainActivity activity = (MainActivity) AppHost.open(AppHost.intent(null, url), 1000);
        AppHost.idle(500);
        return activity;
    }

    private static String loaded(BrowserWebView tab) {
        // The host's WebView loads nothing, so the shadow's last loadUrl argument stands for the
        // page a tab shows.
        return ((ShadowWebView) shadowOf(tab)).getLastLoadedUrl();
    }

    /**
     * Tapping the URL text swaps in the edit field; ENTER down then up submits the text as a typed
     * address.
     */
    private static void enter(MainActivity activity, String text) {
        activity.urlText.performClick();
        activity.urlEditText.setText(text);
        activity.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Idles after the click, so whatever the button posts has run before the caller checks.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHost.idle(0);
    }

    private static AlertDialog latestDialog() {
        // Robolectric's latest dialog, whichever dialog class the screen showed.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void startShowsTheHomePageInOneTab() throws Exception {
        MainActivity activity = start(null);
        // One tab, loading the home page from the preferences, with the address bar showing it.
        assertEquals(1, activity.tabList.size());
        assertEquals(home, loaded(activity.currentWebView));
        assertTrue(AppHost.visibleTexts(activity).contains(home));
        assertTrue(activity.isNetworkAvailable());
    }

    @Test
    public void firstRunShowsTheQuickStartAndRestoreShowsTheLastPage() throws Exception {
        // Without LastVersionCode the start counts as the first run: the quick-start asset loads
        // and the code is written back as 1.
        prefs().edit().remove("LastVersionCode").commit();
        MainActivity activity = start(null);
        assertEquals(1, activity.tabList.size());
        assertEquals("file:///android_asset/QSG.htm", loaded(activity.currentWebView));
        assertEquals(1, prefs().getInt("LastVersionCode", -1));
        // The first screen is finished and idled for 2 s before a second MainActivity is opened in
        // the same test.
        activity.finish();
        AppHost.idle(2000);

        // With restore-last-page on, the screen opens EXTRA_SAVED_URL in its one tab instead of
        // the home page.
        prefs().edit().putBoolean("PREFERENCES_BROWSER_RESTORE_LAST_PAGE", true)
                .putString("EXTRA_SAVED_URL", "http://last.example/page").commit();
        MainActivity restored = (MainActivity) AppHost.open(AppHost.intent(null, null), 1000);
        assertEquals(1, restored.tabList.size());
        assertEquals("http://last.example/page", loaded(restored.currentWebView));
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesTheRest() throws Exception {
        MainActivity activity = start(null);
        enter(activity, "example.com/a");
        assertEquals("http://example.com/a", loaded(activity.currentWebView));
        assertEquals(View.VISIBLE, activity.urlText.getVisibility());
        // Text with a space is no URL: it fills the search format, with the space written as %20.
        enter(activity, "cheap flights");
        assertEquals("http://search.example/?q=cheap%20flights", loaded(activity.currentWebView));

        // suggestions come from the bookmarks and the history
        BookmarkProvider.saveBookmark(activity.getContentResolver(), -1L, "Example", "http://example.org/", true);
        android.widget.CursorAdapter suggestions = (android.widget.CursorAdapter) activity.urlEditText.getAdapter();
        android.database.Cursor found = suggestions.runQueryOnBackgroundThread("ample.o");
        assertTrue(found.moveToFirst());
        assertEquals("http://example.org/", suggestions.convertToString(found).toString());
        found.close();

        // the right end of the address bar: stop while loading, then reload
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, activity.urlText.getWidth() - 5, 5, 0);
        // Still loading, since no onPageFinished has been called for the home page.
        assertTrue(activity.currentWebView.isLoading());
        activity.urlText.dispatchTouchEvent(tap);
        assertFalse(activity.currentWebView.isLoading());
        assertTrue(activity.currentWebView.isLoadStopped());
        activity.urlText.dispatchTouchEvent(tap);
        assertEquals(1, ((ShadowWebView) shadowOf(activity.currentWebView)).getReloadInvocations());
    }

    @Test
    public void intentsOpenTheirUrlOrPage() throws Exception {
        // The URL in the starting intent replaces the home page.
        MainActivity activity = start("http://intent.example/x");
        assertEquals("http://intent.example/x", loaded(activity.currentWebView));

        // A VIEW intent with a URL while the screen runs opens a second tab rather than replacing
        // the first.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://second.example/")));
        assertEquals(2, activity.tabList.size());
        assertEquals("http://second.example/", loaded(activity.currentWebView));

        activity.onNewIntent(new Intent("com.galvalia.screenshare.faq.VIEW"));
        assertEquals("file:///android_asset/FAQ.htm", loaded(activity.currentWebView));

        // The missemailapk action with a mailto URI loads no page; it starts SENDTO with the same
        // URI.
        activity.onNewIntent(new Intent("com.galvalia.screenshare.missemailapk.VIEW", android.net.Uri.parse("mailto:a@b.example")));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.example", mail.getDataString());

        // the FAQ action also starts the screen afresh, in a tab of its own
        activity.finish();
        AppHost.idle(2000);
        MainActivity faq = (MainActivity) AppHost.open(AppHost.intent(null, null).setAction("com.galvalia.screenshare.faq.VIEW"), 1000);
        assertEquals(1, faq.tabList.size());
        assertEquals("file:///android_asset/FAQ.htm", loaded(faq.currentWebView));
    }

    @Test
    public void tabsOpenSwitchCloseAndFollowWindowOpen() throws Exception {
        MainActivity activity = start(null);
        BrowserWebView first = activity.currentWebView;
        // The new-window button adds a tab that loads the home page and becomes current.
        activity.findViewById(R.id.newWindowBtn).performClick();
        assertEquals(2, activity.tabList.size());
        assertEquals(home, loaded(activity.currentWebView));

        // the grid: a thumbnail shows its tab, close closes one
        activity.findViewById(R.id.windowsBtn).performClick();
        // The windows button starts GridWebViews; Robolectric only records that, so the grid is
        // built here, and its adapter counts the running screen's two tabs.
        assertEquals(GridWebViews.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        GridWebViews grid = Robolectric.buildActivity(GridWebViews.class).setup().get();
        assertEquals(2, grid.adapter.getCount());
        // Tapping thumbnail 0 shows the first tab and finishes the grid; the idle lets the switch
        // run.
        grid.adapter.getView(0, null, null).findViewById(R.id.tabThumbnail).performClick();
        AppHost.idle(100);
        assertSame(first, activity.currentWebView);
        assertTrue(grid.isFinishing());
        // A fresh grid, since the first has finished; closing position 1 removes the second tab
        // from both the screen and the adapter.
        grid = Robolectric.buildActivity(GridWebViews.class).setup().get();
        grid.adapter.getView(1, null, null).findViewById(R.id.tabClose).performClick();
        assertEquals(1, activity.tabList.size());
        assertEquals(1, grid.adapter.getCount());

        // window.open: a new tab after the opener, handed back through the transport
        WebView.WebViewTransport transport = first.new WebViewTransport();
        // The transport rides in the Message's obj; onCreateWindow returns true when it takes the
        // request and puts the new tab's WebView into the transport.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(first.getWebChromeClient().onCreateWindow(first, false, true, message));
        assertEquals(2, activity.tabList.size());
        assertSame(activity.currentWebView, transport.getWebView());

        // a fling to the left shows the next tab, to the right the previous one
        activity.showPreviousTab(false);
        assertSame(first, activity.currentWebView);
        // A dx of -300 moves the finger to the left.
        fling(activity, -300);
        assertSame(activity.tabList.get(1), activity.currentWebView);
        fling(activity, 300);
        assertSame(first, activity.currentWebView);
    }

    /**
     * DOWN at x 400, then UP 50 ms later at 400+dx on the same row; the x velocity is dx times 20,
     * so -300 gives -6000, passed to onFling with no GestureDetector in between.
     */
    private static void fling(MainActivity activity, float dx) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400 + dx, 200, 0);
        new SwipeGestureListener(activity).onFling(down, up, dx * 20, 0);
    }

    @Test
    public void backGoesThroughHistoryThenTabsThenAsks() throws Exception {
        MainActivity activity = start(null);
        // No page loads on the host, so the first tab's history is filled by hand, a and then b,
        // with b current.
        activity.loadUrl("http://a.example/");
        ShadowWebView page = (ShadowWebView) shadowOf(activity.currentWebView);
        page.pushEntryToHistory("http://a.example/");
        page.pushEntryToHistory("http://b.example/");
        BrowserWebView first = activity.currentWebView;
        activity.openNewWindow();
        assertEquals(2, activity.tabList.size());

        // the second tab has no history: back shows the first tab, whose history goes back once
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(first, activity.currentWebView);
        // On the first tab, back steps its history from b to a; goForward returns to b.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("http://a.example/", first.getUrl());
        activity.goForward();
        assertEquals("http://b.example/", first.getUrl());
        // From b one back reaches a again; the next one finds no earlier page and no tab before
        // this one, so it asks.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        // Yes sends the task to the back.
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    /** Clicks the menu row that shows this text. */
    private static void choose(MainActivity activity, int textId) {
        // Like openFromMenu in BrowserDataJobsTest, but any started intent is left for the caller
        // to read.
        activity.findViewById(R.id.SettingsBtn).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = (ListView) content.findViewById(R.id.menulist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CharSequence text = ((android.widget.TextView) row.findViewById(R.id.menu_content)).getText();
            if (text.toString().equals(activity.getString(textId))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu row " + activity.getString(textId));
    }

    /**
     * The class name for explicit intents, the action for implicit ones; getNextStartedActivity
     * consumes the intent, so each call reads the next one.
     */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void optionsMenuCommands() throws Exception {
        // The landscape qualifier is added before the screen starts.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = start(null);
        BrowserWebView first = activity.currentWebView;

        // Desktop view writes BrowserUseDesktopUserAgent and switches the current tab's user
        // agent.
        choose(activity, R.string.menu_desktop_view);
        assertTrue(prefs().getBoolean("BrowserUseDesktopUserAgent", false));
        assertTrue(activity.currentWebView.hasDesktopUserAgent());
        choose(activity, R.string.menu_settings);
        // Each row that opens a screen is checked by the class or action of the intent it starts.
        assertEquals(com.galvalia.screenshare.premium.activity.preferences.PreferencesActivity.class.getName(), started(activity));
        choose(activity, R.string.menu_screenshare_service);
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.galvalia.screenshare.service.activity.MainActivity.class.getName(), service.getComponent().getClassName());
        choose(activity, R.string.menu_downloads);
        assertEquals(FragmentDownloadTabs.class.getName(), started(activity));
        choose(activity, R.string.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share chooser wraps an intent whose EXTRA_TEXT is the current tab's URL.
        assertEquals(activity.currentWebView.getUrl(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        choose(activity, R.string.menu_show_bookmarks);
        assertEquals(FragmentBookmarkHistoryTabs.class.getName(), started(activity));
        choose(activity, R.string.menu_add_bookmark);
        assertEquals(EditBookmarkActivity.class.getName(), started(activity));
        choose(activity, R.string.menu_screenshare_help);
        // The help row loads a bundled asset in the current tab instead of starting a screen.
        assertEquals("file:///android_asset/ScreenshareHelp.htm", loaded(activity.currentWebView));
        // Only the server variant's menu has rows for new window, windows, forward and sync; the
        // client variant reaches sync through its fakeSyncBtn button.
        if (server()) {
            choose(activity, R.string.menu_new_window);
            assertEquals(2, activity.tabList.size());
            choose(activity, R.string.menu_show_windows);
            assertEquals(GridWebViews.class.getName(), started(activity));
            choose(activity, R.string.menu_forward);
            // Forward shows a dialog.
            assertTrue(latestDialog().isShowing());
            choose(activity, R.string.menu_sync);
        } else {
            activity.findViewById(R.id.fakeSyncBtn).performClick();
        }
        // no peer yet: the page is not sent, and Yes opens the ScreenShare service
        assertTrue(activity.syncSuspendedDialog.isShowing());
        press(activity.syncSuspendedDialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(com.galvalia.screenshare.service.activity.MainActivity.class.getName(), started(activity));
        // Exit asks first; Yes finishes the screen and sets its destroyed flag.
        choose(activity, R.string.menu_exit);
        AlertDialog quit = latestDialog();
        assertTrue(quit.isShowing());
        press(quit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(activity.destroyed);
    }

    /** A context menu that keeps the items added to it. */
    private static List<MenuItem> contextMenu(MainActivity activity, int type, String extra) {
        ShadowWebView page = (ShadowWebView) shadowOf(activity.currentWebView);
        page.setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        List<MenuItem> items = new ArrayList<MenuItem>();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add")) {
                        RoboMenuItem item = new RoboMenuItem((Integer) args[1]);
                        item.setTitle(activity.getString((Integer) args[3]));
                        items.add(item);
                        return item;
                    }
                    return method.getReturnType() == ContextMenu.class ? proxy : null;
                });
        // Null is passed as the menu info.
        new WebContextMenuListener(activity).onCreateContextMenu(menu, activity.currentWebView, null);
        return items;
    }

    private static MenuItem item(List<MenuItem> items, int id) {
        for (MenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    @Test
    public void longPressMenuOnLinksAndImages() throws Exception {
        MainActivity activity = start(null);
        // A link offers six items, picked below by id: 12 must open the link in a second tab, 15
        // copy it to the clipboard, and 17 start a chooser.
        List<MenuItem> link = contextMenu(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        assertEquals(6, link.size());
        assertTrue(activity.onContextItemSelected(item(link, 12)));
        assertEquals(2, activity.tabList.size());
        assertEquals("http://link.example/", loaded(activity.currentWebView));
        assertTrue(activity.onContextItemSelected(item(link, 15)));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://link.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.onContextItemSelected(item(link, 17)));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // an image link: "open" opens the link's target, which the WebView hands to the UI handler
        List<MenuItem> imageLink = contextMenu(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://img.example/a.png");
        // Message 5000 carries the link's target under url, as the WebView reports an image link's
        // href; it must run before item 11 is chosen, so that open loads that target.
        Message href = activity.uiHandler.obtainMessage(5000);
        href.getData().putString("url", "http://target.example/");
        href.sendToTarget();
        AppHost.idle(0);
        assertTrue(activity.onContextItemSelected(item(imageLink, 11)));
        assertEquals("http://target.example/", loaded(activity.currentWebView));

        // A plain image has no link target, so item 11 loads the image's own URL.
        List<MenuItem> image = contextMenu(activity, WebView.HitTestResult.IMAGE_TYPE, "http://img.example/b.png");
        assertTrue(activity.onContextItemSelected(item(image, 11)));
        assertEquals("http://img.example/b.png", loaded(activity.currentWebView));
    }

    @Test
    public void longPressOnAnEmailAddressSendsEmail() throws Exception {
        MainActivity activity = start(null);
        ShadowWebView page = (ShadowWebView) shadowOf(activity.currentWebView);
        // An email address under the press.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EMAIL_TYPE, "me@mail.example"));
        // Robolectric's View keeps the menu listener to itself: hand it to the view, as Android has it
        ReflectionHelpers.setField(ReflectionHelpers.callInstanceMethod(activity.currentWebView, "getListenerInfo"),
                "mOnCreateContextMenuListener", page.getOnCreateContextMenuListener());
        // showContextMenu goes through that listener; the menu shows as an AlertDialog whose first
        // item is the send-email entry.
        assertTrue(activity.currentWebView.showContextMenu());
        AlertDialog menu = latestDialog();
        assertEquals(activity.getString(R.string.Main_MenuSendEmail), menu.getListView().getAdapter().getItem(0).toString());
        // Choosing it starts an intent through the application, not the screen, so it is read from
        // the application's shadow below.
        shadowOf(menu).clickOnItem(0);
        AppHost.idle(0);
        // the item's intent comes back to this single-task screen, as Android delivers it
        Intent relaunch = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // Delivered to the running screen, which turns it into a SENDTO for the address.
        activity.onNewIntent(relaunch);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:me@mail.example", mail.getDataString());
    }

    /** The prompt with this title on the screen, or null. */
    private static AlertDialog prompt(int titleId) {
        // Searches all dialogs shown so far for one still showing with this title; null when none
        // matches, so a test can assert that a prompt has not appeared.
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.app().getString(titleId).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void promptsWaitUntilTheBrowserHasBeenInFrontLongEnough() throws Exception {
        AppHost.startServiceProcess();
        ActivityController<MainActivity> browser = Robolectric.buildActivity(MainActivity.class, AppHost.intent(null, null)).setup();
        // 9 minutes of looper time in front is not yet enough for the premium prompt.
        AppHost.idle(9 * 60 * 1000L);
        assertNull(prompt(R.string.MarketStrategy_ProfessionalVersionTitle));
        // the user leaves the browser: no prompt while it is behind
        browser.pause().stop();
        // 10 minutes behind must not count toward the time in front.
        AppHost.idle(10 * 60 * 1000L);
        assertNull(prompt(R.string.MarketStrategy_ProfessionalVersionTitle));
        browser.restart().resume();
        // After 10 more minutes in front, 19 in all, the premium prompt shows in the client
        // variant only.
        AppHost.idle(10 * 60 * 1000L);
        AlertDialog premium = prompt(R.string.MarketStrategy_ProfessionalVersionTitle);
        assertEquals(!server(), premium != null);
        if (premium != null) {
            // Declining closes it before the screen is destroyed.
            press(premium, AlertDialog.BUTTON_NEGATIVE);
        }
        browser.pause().stop().destroy();

        // the next run, within a week of the premium prompt, shows the products prompt instead
        Robolectric.buildActivity(MainActivity.class, AppHost.intent(null, null)).setup();
        // 10 minutes into the new run, the client variant shows the products prompt and no second
        // premium prompt.
        AppHost.idle(10 * 60 * 1000L);
        assertEquals(!server(), prompt(R.string.MarketStrategy_ScreenShareProductsTitle) != null);
        assertNull(prompt(R.string.MarketStrategy_ProfessionalVersionTitle));
    }

    @Test
    public void pageChrome() throws Exception {
        MainActivity activity = start(null);
        BrowserWebView tab = activity.currentWebView;
        android.webkit.WebChromeClient chrome = tab.getWebChromeClient();

        // Progress goes straight to the LoadingProgress bar.
        chrome.onProgressChanged(tab, 40);
        assertEquals(40, ((android.widget.ProgressBar) activity.findViewById(R.id.LoadingProgress)).getProgress());
        // the title goes to the window title and, with the page, into the history
        chrome.onReceivedTitle(tab, "Home");
        assertTrue(activity.getTitle().toString().contains(tab.getTitle()));
        android.database.Cursor history = BookmarksProviderWrapper.getHistory(activity.getContentResolver());
        // History is written off the main thread: the cursor is reopened up to 50 times at 100 ms,
        // about 5 s, until a row appears.
        for (int i = 0; i < 50 && history.getCount() == 0; i++) {
            history.close();
            Thread.sleep(100);
            history = BookmarksProviderWrapper.getHistory(activity.getContentResolver());
        }
        assertTrue(history.moveToFirst());
        assertEquals("Home", history.getString(history.getColumnIndex("title")));
        assertEquals(home, history.getString(history.getColumnIndex("url")));
        history.close();

        // answered[0] says the result came back, answered[1] whether it was a confirm; the
        // positive button must set both.
        final boolean[] answered = new boolean[2];
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
                answered[0] = true;
                answered[1] = r.getResult();
            }
        });
        // true means the chrome client shows its own dialog and answers the result later.
        assertTrue(chrome.onJsConfirm(tab, home, "Sure?", result));
        AlertDialog confirm = latestDialog();
        assertEquals("Sure?", shadowOf(confirm).getMessage().toString());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(answered[0] && answered[1]);

        final String[] allowed = new String[1];
        chrome.onGeolocationPermissionsShowPrompt("http://geo.example", (origin, allow, retain) -> allowed[0] = origin + allow);
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("http://geo.example" + false, allowed[0]);

        // full-screen video and back out of it
        android.widget.FrameLayout video = new android.widget.FrameLayout(activity);
        final boolean[] hidden = new boolean[1];
        // onShowCustomView keeps the view as fullscreenView; BACK on key up leaves full screen and
        // calls the callback, which sets hidden[0].
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertNotNull(activity.fullscreenView);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(activity.fullscreenView);
        assertTrue(hidden[0]);
    }

    @Test
    public void syncTipUpdateCheckAndOldPackages() throws Exception {
        latestVersion = 7;
        // UpdateCheckUrl is home plus version, a path the server answers with 7.
        prefs().edit().remove("LastVersionCode").putString("UpdateCheckUrl", home + "version").commit();
        PackageInfo old = new PackageInfo();
        old.packageName = server() ? "com.galvalia.ss.server" : "com.galvalia.ss.client";
        // A package the screen looks for and offers to uninstall; its name differs by variant.
        shadowOf(AppHost.app().getPackageManager()).installPackage(old);
        MainActivity activity = start(null);
        // The update check runs off the main thread: 500 ms of sleep, then an idle, so its result
        // has raised updateDialog.
        Thread.sleep(500);
        AppHost.idle(100);
        assertTrue(activity.updateDialog != null && activity.updateDialog.isShowing());
        press(activity.updateDialog, AlertDialog.BUTTON_POSITIVE);
        // Yes opens this package's store page through a market URI.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        boolean asked = false;
        // The uninstall prompt is found by its message among all shown dialogs, not by being the
        // latest.
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (shadowOf((AlertDialog) dialog).getMessage().toString().equals(activity.getString(R.string.content_uninstall))) {
                press(((AlertDialog) dialog), AlertDialog.BUTTON_POSITIVE);
                asked = true;
            }
        }
        assertTrue(asked);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent names the old package in a package URI.
        assertEquals("package:" + old.packageName, delete.getDataString());

        // the tip shows after a page has loaded, once a day, and can be turned off
        activity.onPageFinished(activity.currentWebView, home);
        // 700 ms of looper time pass before the tip is checked.
        AppHost.idle(700);
        assertTrue(activity.syncTip.isShowing());
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.CheckBox) tip.findViewById(R.id.option)).setChecked(true);
        activity.syncTip.dismiss();
        assertFalse(prefs().getBoolean("ShowSyncingActionTips", true));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void urlOrSearch() throws Exception {
        assertEquals("http://example.com", UrlUtils.addHttpPrefix("example.com"));
        assertEquals("https://example.com/", UrlUtils.addHttpPrefix("https://example.com/"));
        assertEquals("file:///android_asset/FAQ.htm", UrlUtils.addHttpPrefix("file:///android_asset/FAQ.htm"));
        assertTrue(UrlUtils.isUrl("about:blank"));
        assertFalse(UrlUtils.isUrl("weather today"));
        // buildSearchUrl fills the %s of the GeneralSearchUrl set in setUp.
        assertEquals("http://search.example/?q=weather", UrlUtils.buildSearchUrl(AppHost.app(), "weather"));

        // a search setting that is no format: nothing loads, a toast says why
        MainActivity activity = start(null);
        // %d is no slot for a text query: home stays the last loaded URL, the tab is not loading,
        // and a toast names the bad search URL.
        prefs().edit().putString("GeneralSearchUrl", "http://search.example/?n=%d").commit();
        enter(activity, "weather today");
        assertEquals(home, loaded(activity.currentWebView));
        assertFalse(activity.currentWebView.isLoading());
        assertEquals(activity.getString(R.string.invalid_search_url), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabOrderAndClosing() throws Exception {
        MainActivity activity = start(null);
        BrowserWebView t0 = activity.currentWebView;
        activity.openNewWindow();
        BrowserWebView t1 = activity.currentWebView;
        activity.openNewWindow();
        BrowserWebView t2 = activity.currentWebView;
        // The tab shown last has rank 0 and each earlier one counts up, so t0, opened first of
        // three, has 2.
        assertEquals(2, t0.recentRank);
        assertEquals(1, t1.recentRank);
        assertEquals(0, t2.recentRank);

        // closing "a tab" closes the least recently shown other one
        activity.closeOldestTabExcept(t2);
        // t2 stays current, and of t0 and t1 the older t0 goes.
        assertEquals(2, activity.tabList.size());
        assertFalse(activity.tabList.contains(t0));

        // the current first tab of three closes to its right neighbour
        activity.openNewWindow();
        BrowserWebView t3 = activity.currentWebView;
        // showTabLater posts the switch; the idle runs it.
        activity.showTabLater(t1);
        AppHost.idle(0);
        assertSame(t1, activity.currentWebView);
        assertTrue(activity.closeWebView(t1));
        assertSame(t2, activity.currentWebView);
        // The shown tab's customViewContainer is what the flipper shows, not only currentWebView.
        assertSame(t2.customViewContainer, activity.viewFlipper.getCurrentView());
        assertEquals(java.util.Arrays.asList(t2, t3), activity.tabList);

        // six tabs count as low memory: a new tab first closes the oldest other one
        while (activity.tabList.size() < 6) {
            activity.openNewWindow();
        }
        BrowserWebView oldest = t3;
        activity.findViewById(R.id.newWindowBtn).performClick();
        assertEquals(6, activity.tabList.size());
        assertFalse(activity.tabList.contains(oldest));
    }

    @Test
    public void desktopUserAgent() throws Exception {
        MainActivity activity = start(null);
        // The mobile string is kept for comparison once the setting is turned off again.
        String mobile = activity.currentWebView.getSettings().getUserAgentString();
        assertFalse(activity.currentWebView.hasDesktopUserAgent());

        activity.setDesktopUserAgent(true);
        String desktop = activity.currentWebView.getSettings().getUserAgentString();
        // The desktop agent is an X11 Linux Chrome string with no Mobile, Version/ or Android
        // token, and the switch reloads the tab once.
        assertTrue(desktop, desktop.startsWith("Mozilla/5.0 (X11; Linux x86_64) "));
        assertTrue(desktop, desktop.contains("Chrome/11.0.696.34"));
        assertFalse(desktop, desktop.contains("Mobile") || desktop.contains("Version/") || desktop.contains("Android"));
        assertTrue(activity.currentWebView.hasDesktopUserAgent());
        assertEquals(1, ((ShadowWebView) shadowOf(activity.currentWebView)).getReloadInvocations());

        // a new tab follows the setting, and the page sent to the peer says so
        activity.openNewWindow();
        // A tab opened while the setting is on gets the same desktop string.
        assertEquals(desktop, activity.currentWebView.getSettings().getUserAgentString());

        activity.setDesktopUserAgent(false);
        // Turning it off restores the saved mobile string and writes false to the preference.
        assertEquals(mobile, activity.currentWebView.getSettings().getUserAgentString());
        assertFalse(prefs().getBoolean("BrowserUseDesktopUserAgent", true));

        // a page from the peer comes with its desktop flag
        Intent fromPeer = new Intent("com.galvalia.screenshare.browser.ACTION");
        // Command 1 with a url and user_agent true; sendBroadcast and the idle deliver it to the
        // screen's receiver, and the tab loads the URL with the desktop agent.
        fromPeer.putExtra("com.galvalia.screenshare.browser.command", 1);
        fromPeer.putExtra("url", "http://peer.example/");
        fromPeer.putExtra("user_agent", true);
        activity.sendBroadcast(fromPeer);
        AppHost.idle(0);
        assertEquals("http://peer.example/", loaded(activity.currentWebView));
        assertTrue(activity.currentWebView.hasDesktopUserAgent());
    }
}
