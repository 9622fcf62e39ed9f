/*
 * Hosts a bookmarks tab (index 0) and a history tab (index 1) in a full-screen FragmentTabHost. It
 * keeps the window title and options menu in step with the current tab, and forwards menu choices
 * as broadcasts instead of handling them here. Intent extras pick the first tab and can open
 * EditBookmarkActivity at once to add a bookmark. Every menu check compares getCurrentTab with 0,
 * so adding or reordering tabs changes which menu and broadcast action each tab gets.
 */
package com.galvalia.screenshare.premium.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;

public class FragmentBookmarkHistoryTabs extends FragmentActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fragment_tabs);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setup must run before addTab. realtabcontent is the container the tab fragments are
        // placed in.
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(
                tabHost.newTabSpec("bookmark").setIndicator(getString(R.string.Main_MenuShowBookmarks)),
                BookmarksListFragment.class, null);
        tabHost.addTab(
                tabHost.newTabSpec("history").setIndicator(getString(R.string.Main_MenuShowHistory)),
                HistoryFragment.class, null);
        tabHost.setOnTabChangedListener(this);

        Bundle extra = getIntent().getExtras();
        if (extra!=null) {
            // SHOW_BOOKMARK_FIRST defaults to true, so an extras bundle without it opens
            // bookmarks. Only an explicit false selects history.
            if (extra.getBoolean("SHOW_BOOKMARK_FIRST", true)) {
                setTitle(R.string.BookmarksListActivity_Title);
                tabHost.setCurrentTab(0);
                // Open the editor for a new bookmark when requested
                if (extra.getBoolean("ADD_NEW_BOOKMARK", false)) {
                    // Id -1 makes the editor treat this as a new bookmark. Title and URL pass
                    // through and may be null, in which case the editor leaves the title blank and
                    // shows the URL hint.
                    Intent intent = new Intent(this, EditBookmarkActivity.class);
                    intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
                    intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", extra.getString("EXTRA_ID_BOOKMARK_TITLE"));
                    intent.putExtra("EXTRA_ID_BOOKMARK_URL", extra.getString("EXTRA_ID_BOOKMARK_URL"));
                    startActivity(intent);
                }
            }else {
                tabHost.setCurrentTab(1);
                setTitle(R.string.HistoryListActivity_Title);
            }
        }else {
            // With no extras at all, it behaves like SHOW_BOOKMARK_FIRST true without opening the
            // editor.
            tabHost.setCurrentTab(0);
            setTitle(R.string.BookmarksListActivity_Title);
        }

        // Before Honeycomb, each tab's title TextView is stretched to fill its indicator, centered
        // and set to medium text. Indicators without an android.R.id.title view are skipped.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
            TabWidget widget = tabHost.getTabWidget();
            TextView textView;
            int count = widget.getChildCount();
            for (int i=0; i<count; i++) {
                textView = (TextView) widget.getChildAt(i).findViewById(android.R.id.title);  
                if(textView!=null){
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                           android.view.ViewGroup.LayoutParams.MATCH_PARENT);  
                    params.alignWithParent=true;
                    textView.setGravity(Gravity.CENTER);                        
                    textView.setLayoutParams(params);                     
                    textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);   
                }        
            }
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids repeat across tabs: id 1 is add bookmark on tab 0 but clear history on tab 1.
        // Id 2, sort mode, exists only on tab 0.
        if (tabHost.getCurrentTab()==0) {
            final MenuItem addBookmark = menu.add(0, 1, 0, R.string.BookmarksListActivity_MenuAddBookmark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setShowAsAction exists only from Honeycomb on, so older versions skip the call.
                addBookmark.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            final MenuItem sortMode = menu.add(0, 2, 0, R.string.BookmarksListActivity_MenuSortMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sortMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }else {
            final MenuItem clearHistory = menu.add(0, 1, 0, R.string.Commons_ClearHistory);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                clearHistory.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }

        return true;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action names the tab, and the chosen item id travels in an extra keyed by that same
        // action string, so a receiver must read the extra under its own action name. Every item
        // is reported as handled.
        String intentAction;
        if (tabHost.getCurrentTab()==0) {
            intentAction = "com.galvalia.screenshare.premium.bookmark.menuselected";
        }else {
            intentAction = "com.galvalia.screenshare.premium.history.menuselected";
        }
        final Intent intent = new Intent(intentAction);
        intent.putExtra(intentAction, item.getItemId());
        this.sendBroadcast(intent);

        return true;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Cleared and rebuilt each time the menu is shown, so it follows any tab change since
        // onCreateOptionsMenu. Without clear, the items would be added a second time.
        menu.clear();
        if (tabHost.getCurrentTab()==0) {
            final MenuItem addBookmark = menu.add(0, 1, 0, R.string.BookmarksListActivity_MenuAddBookmark);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addBookmark.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
            final MenuItem sortMode = menu.add(0, 2, 0, R.string.BookmarksListActivity_MenuSortMode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sortMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }else {
            final MenuItem clearHistory = menu.add(0, 1, 0, R.string.Commons_ClearHistory);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                clearHistory.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }

        return true;
    }

    
	@Override
	public void onTabChanged(String tag) {
		// Only the two tags added in onCreate are matched. Any other tag falls back to the
		// application name, which reads BrowserApplication.instance.
		if (tag.equals("bookmark")) {
			setTitle(getString(R.string.BookmarksListActivity_Title));
		}else if (tag.equals("history")) {
			setTitle(getString(R.string.HistoryListActivity_Title));
		}else {
			setTitle(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName :  R.string.ApplicationTabletName);
		}
	}
}
