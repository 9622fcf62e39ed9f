/*
 * Runs the browser's data screens on the host under HostRunner: the bookmark editor, the bookmarks
 * and history tabs, and downloads fetched from a loopback HttpServer. Each test starts the service
 * process through AppHost, opens screens with AppHost.open and drives them by clicks. Work done on
 * other threads is awaited by sleeping and pumping the main looper with AppHost.idle in bounded
 * loops. Results are read back from the content provider, PurchaseManager's item list, the shown
 * toasts and the lists on screen. openBrowser and openFromMenu are public, so other tests can open
 * the browser as the launcher does and reach a screen through its popup menu.
 */
package com.galvalia.screenshare.premium.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvalia.screenshare.host.AppHost;
import com.galvalia.screenshare.host.HostRunner;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.download.DownloadTask;
import com.galvalia.screenshare.premium.providers.BookmarkProvider;
import com.galvalia.screenshare.premium.providers.BookmarksProviderWrapper;
import com.galvalia.screenshare.premium.purchase.PurchaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(HostRunner.class)
public class BrowserDataJobsTest {

    /**
     * SHOW_BOOKMARK_FIRST chooses which tab leads, bookmarks when true and history when false; 0
     * is passed as the millis argument that openBrowser gives as 1000.
     */
    private static FragmentBookmarkHistoryTabs openTabs(boolean bookmarksFirst) throws Exception {
        Intent intent = AppHost.intent(FragmentBookmarkHistoryTabs.class.getName(), null);
        intent.putExtra("SHOW_BOOKMARK_FIRST", bookmarksFirst);
        return (FragmentBookmarkHistoryTabs) AppHost.open(intent, 0);
    }

    /** The browser, as the launcher opens it. */
    public static MainActivity openBrowser() throws Exception {
        AppHost.startServiceProcess();
        // Both nulls give the launcher's start, with no activity class and no URL; 500 more ms of
        // looper time follow the 1000 given to open, before callers look at the first tab.
        MainActivity browser = (MainActivity) AppHost.open(AppHost.intent(null, null), 1000);
        AppHost.idle(500);
        return browser;
    }

    /** Chooses the browser's menu row that shows this text, then opens the screen it starts. */
    public static Activity openFromMenu(MainActivity browser, int textId) throws Exception {
        // The settings button opens a popup window rather than an options menu, so the list is
        // read from Robolectric's latest popup.
        browser.findViewById(R.id.SettingsBtn).performClick();
        ListView list = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.menulist);
        // Each row is built from the adapter with getView, and its menu_content text is compared
        // with the string for textId.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.menu_content)).getText().toString().equals(browser.getString(textId))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                // The click only records the started intent; AppHost.open then starts that
                // intent's activity and returns it, so the caller gets the new screen.
                return AppHost.open(shadowOf(browser).getNextStartedActivity(), 0);
            }
        }
        // Reached when no row in the popup shows that text.
        throw new AssertionError("no menu row " + browser.getString(textId));
    }

    /** A bookmark added in the editor, then opened from the bookmarks tab. */
    @Test
    public void bookmarkSavedThenOpened() throws Exception {
        // The service process is started before any screen is opened, as on the launcher's path.
        AppHost.startServiceProcess();
        Intent add = AppHost.intent(EditBookmarkActivity.class.getName(), null);
        // Id -1 together with a title and URL: the editor saves a new bookmark, and the tabs
        // screen later shows exactly one row.
        add.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        add.putExtra("EXTRA_ID_BOOKMARK_TITLE", "Example page");
        add.putExtra("EXTRA_ID_BOOKMARK_URL", "http://page.example/");
        Activity editor = AppHost.open(add, 0);
        // OK finishes the editor with RESULT_OK, checked before the bookmark is looked for.
        editor.findViewById(R.id.EditBookmarkActivity_BtnOk).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        FragmentBookmarkHistoryTabs tabs = openTabs(true);
        BookmarksListFragment list = (BookmarksListFragment) tabs.getSupportFragmentManager().findFragmentByTag("bookmark");
        ListView lv = list.getListView();
        // The count of 1 holds only if the provider has no other bookmark at this point.
        assertEquals(1, lv.getCount());
        // Choosing the row finishes the tabs screen and hands the bookmark's URL back under
        // EXTRA_ID_URL.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        assertTrue(tabs.isFinishing());
        assertEquals("http://page.example/", shadowOf(tabs).getResultIntent().getStringExtra("EXTRA_ID_URL"));
    }

    /** A visited page starred from the history tab, then the history cleared after the confirm. */
    @Test
    public void historyRowStarredThenCleared() throws Exception {
        AppHost.startServiceProcess();
        ContentResolver cr = AppHost.app().getContentResolver();
        // One history entry, titled Visited, for the page that is starred below.
        BookmarksProviderWrapper.updateHistory(cr, "Visited", "http://visited.example/", "http://visited.example/");
        // MainActivity hands its tabs to PurchaseManager when it starts; here it has none open.
        PurchaseManager.getInstance().setTabs(new ArrayList());

        FragmentBookmarkHistoryTabs tabs = openTabs(false);
        HistoryFragment history = (HistoryFragment) tabs.getSupportFragmentManager().findFragmentByTag("history");
        ExpandableListView lv = history.getExpandableListView();
        // Child 1, after the group row at 0, is the page's row; its star CheckBox bookmarks the
        // page and shows a toast.
        CheckBox star = (CheckBox) lv.getChildAt(1).findViewById(R.id.HistoryRow_Bookmark);
        star.performClick();
        assertEquals(tabs.getString(R.string.HistoryListActivity_BookmarkAdded), ShadowToast.getTextOfLatestToast());
        Cursor bookmarks = BookmarksProviderWrapper.getBookmarks(cr, 0);
        assertEquals(1, bookmarks.getCount());
        bookmarks.close();

        // Menu item id 1 of the tabs screen asks to clear the history; idling lets the confirm
        // dialog show before its positive button is pressed.
        tabs.onOptionsItemSelected(new RoboMenuItem(1));
        AppHost.idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(0);
        // Clearing runs behind progressDialog; up to 100 rounds of 50 ms sleep and an idle, about
        // 5 s, wait for the dialog to close.
        for (int i = 0; i < 100 && history.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            AppHost.idle(0);
        }
        assertFalse(history.progressDialog.isShowing());
        // The history list is empty afterwards, yet the bookmark made from it stays: clearing the
        // history leaves bookmarks alone.
        assertEquals(0, history.getExpandableListView().getExpandableListAdapter().getGroupCount());
        bookmarks = BookmarksProviderWrapper.getBookmarks(cr, 0);
        assertEquals(1, bookmarks.getCount());
        bookmarks.close();
    }

    /** A download from a loopback server, as the browser starts it, ends in the finished files. */
    @Test
    public void downloadFinishesAndIsListedUnderFinishedFiles() throws Exception {
        AppHost.startServiceProcess();
        // 200000 random bytes from seed 7, the same on every run, so the file on disk can be
        // compared byte for byte.
        final byte[] body = new byte[200000];
        new Random(7).nextBytes(body);
        // A one-cell array lets the handler, which runs on the server's thread, hand back the
        // Cookie header it received.
        final String[] cookie = new String[1];
        // Port 0 has the system pick a free loopback port, read back later through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", exchange -> {
            cookie[0] = exchange.getRequestHeaders().getFirst("Cookie");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            FragmentDownloadTabs tabs = (FragmentDownloadTabs) AppHost.open(
                    AppHost.intent(FragmentDownloadTabs.class.getName(), null), 0);
            TabHost tabHost = (TabHost) tabs.findViewById(android.R.id.tabhost);
            // Tab 1 holds the finished files; the idle lets its fragment be created before it is
            // looked up by the tag downloaded.
            tabHost.setCurrentTab(1);
            AppHost.idle(0);
            DownloadedFilesFragment finished = (DownloadedFilesFragment) tabs.getSupportFragmentManager().findFragmentByTag("downloaded");
            // The list must start empty, so the one row found later is this download's.
            assertEquals(0, finished.getListView().getCount());

            // as MainActivity.handleDownload: url, user agent, content disposition, mime type, cookies, length
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get";
            DownloadTask task = new DownloadTask(tabs, url, "TestAgent", "attachment; filename=\"report.bin\"",
                    "application/octet-stream", "session=42", body.length);
            // Added to PurchaseManager's item list before startWorker, as the browser's downloads
            // list reads its items there.
            PurchaseManager.getInstance().addItem(task);
            task.startWorker();
            // Up to 200 rounds of 50 ms, about 10 s: the worker writes on its own thread, and only
            // idling the looper lets the finished list refresh.
            for (int i = 0; i < 200 && finished.getListView().getCount() == 0; i++) {
                Thread.sleep(50);
                AppHost.idle(0);
            }

            assertTrue(task.isSuccessful());
            // The cookie string passed to the task arrives as the request's Cookie header.
            assertEquals("session=42", cookie[0]);
            File file = new File(task.getPath());
            // The file takes its name from the filename in the content disposition, here
            // report.bin.
            assertEquals("report.bin", file.getName());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertEquals(1, finished.getListView().getCount());
            assertEquals(file.getAbsolutePath(), ((File) finished.getListView().getItemAtPosition(0)).getAbsolutePath());

            // Tab 0, the downloads list, keeps a line built from DownloadListActivity_Finished
            // with the URL filled in.
            tabHost.setCurrentTab(0);
            AppHost.idle(0);
            assertTrue(AppHost.visibleTexts(tabs).contains(
                    tabs.getString(R.string.DownloadListActivity_Finished, url)));
        } finally {
            server.stop(0);
        }
    }

    /** A download started in the browser, paused from the downloads list: shown as paused, not as failed. */
    @Test
    public void pausedDownloadIsShownAsPaused() throws Exception {
        // The latch holds the response half sent: 1000 of the 2000 bytes go out and are flushed,
        // then the handler waits up to 10 s before writing the rest.
        final CountDownLatch paused = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/big", exchange -> {
            exchange.sendResponseHeaders(200, 2000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1000]);
                out.flush();
                paused.await(10, TimeUnit.SECONDS);
                out.write(new byte[1000]);
            } catch (InterruptedException e) {
            }
        });
        server.start();
        try {
            MainActivity browser = openBrowser();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big";
            // The browser's own download listener starts the task, as a tap on a download link
            // would; the task is then read back from PurchaseManager.
            shadowOf(browser.currentWebView).getDownloadListener().onDownloadStart(url, "TestAgent",
                    "attachment; filename=\"big.bin\"", "application/octet-stream", 2000);
            DownloadTask task = (DownloadTask) PurchaseManager.getInstance().getItems().get(0);
            FragmentDownloadTabs tabs = (FragmentDownloadTabs) openFromMenu(browser, R.string.menu_downloads);
            DownloadListFragment list = (DownloadListFragment) tabs.getSupportFragmentManager().findFragmentByTag("downloading");
            // Waits up to 10 s, without idling, until bytes have arrived, so the pause hits a
            // running download.
            for (int i = 0; i < 200 && task.getProgress() == 0; i++) {
                Thread.sleep(50);
            }
            // The toast count before the pause lets the loop below wait for a new toast, not an
            // older one.
            int toasts = ShadowToast.shownToastCount();
            // The row's action button pauses the task; only then is the latch released, so the
            // server sends the rest after the pause.
            list.adapter.getActionButton(task).performClick();
            paused.countDown();
            for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
                Thread.sleep(50);
                AppHost.idle(0);
            }
            // The latest toast must be the Paused text with the URL, not a failure message.
            assertEquals(tabs.getString(R.string.DownloadListActivity_Paused, url), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
