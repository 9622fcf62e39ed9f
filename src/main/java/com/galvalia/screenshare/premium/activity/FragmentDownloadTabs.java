/*
 * Hosts a downloading tab (index 0) and a finished-downloads tab (index 1) in a full-screen
 * FragmentTabHost, with one menu item whose label and effect depend on the current tab. On the
 * first tab, the item is sent as a broadcast for other components to act on. On the second, it
 * first opens a confirm dialog through DialogHelper with a DeleteConfirmListener that holds this
 * activity. The title follows the tab through onTabChanged.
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
import com.galvalia.screenshare.premium.util.DialogHelper;

public class FragmentDownloadTabs extends FragmentActivity implements TabHost.OnTabChangeListener {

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

        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        
        tabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(
                tabHost.newTabSpec("downloading").setIndicator(getString(R.string.DownloadingListActivity_Title)),
                DownloadListFragment.class, null);
        tabHost.addTab(
                tabHost.newTabSpec("downloaded").setIndicator(getString(R.string.FinishedListActivity_Title)),
                DownloadedFilesFragment.class, null);
        tabHost.setOnTabChangedListener(this);

        // The same pre-Honeycomb restyling as the bookmark tabs: each title view fills its
        // indicator, centered, in medium text.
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

        // Starts on the downloading tab. The explicit setTitle covers this first state, which
        // onTabChanged does not.
        tabHost.setCurrentTab(0);
        setTitle(getString(R.string.DownloadingListActivity_Title));
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // A single item with id 1 in both tabs. Its label is remove completed downloads on tab 0
        // and delete completed downloads on tab 1.
        final MenuItem clearCompleted = menu.add(0, 1, 0, tabHost.getCurrentTab()==0 ? R.string.DownloadListActivity_RemoveCompletedDownloads : R.string.DownloadListActivity_DeleteCompletedDownloads);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clearCompleted.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        return true;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean selected = false;
        int forTab = tabHost.getCurrentTab();
        // One action name per tab. Only the tab 0 path below sends it.
        String intentMenuSelected = forTab == 0 ? "com.galvalia.screenshare.premium.menuselected0" : "com.galvalia.screenshare.premium.menuselected1";
        // Any other item id returns false, leaving it unhandled here.
        if (1 == item.getItemId()) {
            if (forTab != 0) {
                // Tab 1 shows a confirm dialog first, and what follows a choice is up to
                // DeleteConfirmListener.
                DialogHelper.showConfirmDialog(this, android.R.drawable.ic_dialog_alert,
                        R.string.DownloadListActivity_MenuDeleteFile,
                        R.string.Commons_NoUndoMessage,
                        new DeleteConfirmListener(this));
            } else {
                // Sends menuselected0 with no extras, so the receiver knows the tab from the
                // action alone.
                this.sendBroadcast(new Intent(intentMenuSelected));
            }
            selected = true;
        }

        return selected;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Rebuilt on every show so the label matches the tab now selected.
        menu.clear();
        final MenuItem clearCompleted = menu.add(0, 1, 0, tabHost.getCurrentTab()==0 ? R.string.DownloadListActivity_RemoveCompletedDownloads : R.string.DownloadListActivity_DeleteCompletedDownloads);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clearCompleted.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

	@Override
	public void onTabChanged(String tag) {
		// Any tag other than the two added in onCreate falls back to the application name from
		// BrowserApplication.instance.
		if (tag.equals("downloading")) {
			setTitle(getString(R.string.DownloadingListActivity_Title));
		}else if (tag.equals("downloaded")){
			setTitle(getString(R.string.FinishedListActivity_Title));
		}else {
			setTitle(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName :  R.string.ApplicationTabletName);
		}
	}
}
