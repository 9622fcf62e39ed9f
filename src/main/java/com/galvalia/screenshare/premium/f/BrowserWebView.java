/*
 * Extends the platform WebView with browser-tab state that MainActivity drives and reads: the last
 * requested URL, loading and stop flags, progress, a network-error flag and a pending async URL.
 * Most loads go through prepareLoad, which asks the activity whether to proceed, and each state
 * change is pushed back to the activity's URL bar, progress and security icon. Settings, cookies
 * and user agent are read from the default shared preferences in configureSettings, with the
 * user-agent strings cached in static fields for all instances. Static flags and locks keep plugin
 * (proxy) state and the global timer pause shared across instances, and Flash surfaces added as
 * children are hidden and shown on pause and resume.
 */
package com.galvalia.screenshare.premium.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvalia.screenshare.premium.activity.BrowserApplication;
import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.ProxySetter;
import com.galvalia.screenshare.premium.util.UrlUtils;
import com.galvalia.screenshare.premium.util.UserAgentConfig;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BrowserWebView extends WebView
{
	/**
	 * Captured once from the first instance's settings in applyUserAgent; the desktop string is
	 * derived from it and stays null if the default has no " (...) " section.
	 */
	private static String defaultUserAgent = null;
	private static String desktopUserAgent = null;

	/**
	 * Set by initReflectionMethods; each Method field below stays null when its hidden member
	 * can't be found, and the code that uses them skips a null one.
	 */
	private static boolean reflectionInitialized = false;
	private static Method onPauseMethod = null;
	private static Method onResumeMethod = null;
	private static Method setLayerTypeMethod = null;
	private static Method setFindIsUpMethod = null;
	private static Method notifyFindDialogDismissedMethod = null;

	/**
	 * Static, so enabling plugins on one view counts for all of them; read and written under
	 * pluginLock in setPluginsEnabled.
	 */
	private static boolean pluginsEnabled = false;
	private static byte[] pluginLock = new byte[0];

	/**
	 * Package-visible and static because WebView timers are process-wide; guarded by timersLock.
	 */
	static boolean timersPaused = false;
	static byte[] timersLock = new byte[1];

	private String loadedUrl;
	private FrameLayout parentLayout;

	/**
	 * Flash surfaces collected in addView; destroy sets it to null, so each user checks for null
	 * before locking it.
	 */
	private ArrayList<SurfaceView> surfaceViews = new ArrayList<SurfaceView>();
	private BrowserWebView parentWebView = null;
	private Context context;
	
	public FrameLayout customViewContainer;
	WebChromeClient chromeClient;
	
	private int progress = 0; //The loading progress of the WebView.
	/**
	 * Set from outside; while it is non-null, hasPendingLoad reports true.
	 */
	private String asyncUrl;
	private boolean loading = false;
	private boolean networkError = false;
	public int recentRank = -1;

	/**
	 * Starts true, so the first resumeWebView call reaches super.onResume.
	 */
	private boolean paused = true;
	private boolean loadStopped = false;

	WebViewTag tag = null;
 	private boolean destroyed = false;
	

	/**
	 * networkError is set for every code, so hasPendingLoad turns true, but only the four listed
	 * codes make the activity show its error page.
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		networkError = true;
		// Some kind of network error.
		
		if ( (errorCode == WebViewClient.ERROR_HOST_LOOKUP) //server or proxy hostname lookup failed
			|| (errorCode == WebViewClient.ERROR_CONNECT) //failed to connect to the server
			|| (errorCode == WebViewClient.ERROR_IO) //failed to read or write to the server
			|| (errorCode == WebViewClient.ERROR_UNKNOWN) ) //generic error
		{
			((MainActivity)context).showReceivedError(BrowserWebView.this, failingUrl, description);
		}
	}

	public BrowserWebView(Context context)
	{
		super(context);
		this.context = context;
		// true applies the one-time settings that later configureSettings(false) calls skip.
		configureSettings(true);
		initFocusBehavior();
	}

	protected void initFocusBehavior()
	{
		super.setFocusable(true);
		super.setFocusableInTouchMode(true);
		
		// Below Honeycomb a touch listener requests focus on touch down and up; it returns false,
		// so the touch still reaches the WebView.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
			setOnTouchListener(new TouchFocusListener(this));
		}
	}

	public void destroy() 
	{
		// Clearing and dropping the list first makes addView, freeMemory and pause/resume skip
		// surfaces after destroy.
		if(surfaceViews != null)
		{
			synchronized(surfaceViews)
			{
				surfaceViews.clear();
				surfaceViews = null;
			}
		}
		
		destroyed = true;
		super.destroy();
	}

	/**
	 * Returns false only when desktop mode is asked for but no desktop string was derived; setting
	 * the same string again is skipped, and switching back is a no-op if defaultUserAgent was
	 * never captured.
	 */
	public boolean setDesktopUserAgent(boolean isDesktop) {
		WebSettings cfg = getSettings();

		if (isDesktop) {
			if(desktopUserAgent == null) {
				Log.e("", "set desktop usergent failed. UA string = null\n"
						+" remained UA = "
						+cfg.getUserAgentString());
				return false;
			}

			if(!desktopUserAgent.equals(cfg.getUserAgentString()))
			{
				cfg.setUserAgentString(desktopUserAgent);
			}
		} else {
			if(defaultUserAgent != null && !defaultUserAgent.equals(cfg.getUserAgentString()))
			{
				cfg.setUserAgentString(defaultUserAgent);
			}
		}

		return true;
	}

	public boolean hasDesktopUserAgent() {
		WebSettings cfg = getSettings();
		// equals is called on the current string, so a null desktopUserAgent simply yields false.
		return cfg.getUserAgentString().equals(desktopUserAgent);
	}

	/**
	 * Marks the page done but passes 0, not the stored 100, to the activity's progress update.
	 */
	public void completeLoading() {
		this.progress = 100;
		this.loading = false;
		
		((MainActivity)context).updateProgress(this, 0);
		((MainActivity)context).updateUrlBar(this);		
		((MainActivity)context).updateSecurityIcon(this, false);
	}

	/**
	 * The URL and loading flag are recorded before the activity decides, so they stay set even
	 * when the decision is 0 and false is returned. -1 also turns plugins off, which clears the
	 * proxy; any value other than 0 clears the network error and allows the load.
	 */
	public boolean prepareLoad(String url) {
		boolean loadOk = false;
				
		//reset the extra url parameter
		BrowserApplication.saveExtraUrl(BrowserApplication.instance, "");
		
		loadedUrl = url;
		loadStopped = false;
		loading = true;

		((MainActivity)context).updateUrlText(BrowserWebView.this, url);		
		int decision = ((MainActivity)context).decideUrlLoading(this, url);
		switch(decision) {
		case -1:
        setPluginsEnabled(false);
        networkError = false;
        loadOk = true;
        break;
		case 0:
		break;
		default:
		networkError = false; //reset networkError flag 
		loadOk = true;
		}
		return loadOk;        
	}

	/**
	 * A null url reloads the last recorded one; with none recorded it only clears loading.
	 */
	public void reloadOrLoad(String url) {
		if(url == null)
		{
			url = loadedUrl;
			if(url == null)
			{
				loading = false;
				return;
			}
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			super.clearCache(false);
		}
		
		// super is used so prepareLoad, already run here, isn't run again by this class's loadUrl;
		// getOriginalUrl is null when nothing has been loaded yet, so a first load is started
		// instead of a reload.
		if(prepareLoad(url)) {

			if(getOriginalUrl() == null) {
				super.loadUrl(url);	
			} else {
				super.reload();
			}

		}

	}

	public void searchOrLoad(String url) {
		
		((MainActivity)context).clearUrlFocus();

		url = url.trim();
		if (url == null || url.length() <= 0)
		{
			loading = false;
			return;
		}

		String urlText = url;
		// A URL gets an http prefix from UrlUtils; other text becomes a search URL, and an empty
		// search URL shows a toast and stops.
		if (UrlUtils.isUrl(url))
		{
			urlText = UrlUtils.addHttpPrefix(url);
		}
		else
		{

			urlText = UrlUtils.buildSearchUrl(context, url);
			if (urlText == null || urlText.length() <= 0) {
				Toast.makeText(context, R.string.invalid_search_url, Toast.LENGTH_SHORT).show();
				loading = false;
				return;
			}
		}

		// Goes through the overriding loadUrl, so the activity still decides; loading is set to
		// true afterwards even if that decision rejected the load.
		loadUrl(urlText);
		loading = true;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Kept because getWebChromeClient returns this stored copy.
		this.chromeClient = client;
		super.setWebChromeClient(client);
	}

	
	@Override
	public void stopLoading() {
		// The activity's sync is scheduled first; if super.stopLoading throws, the error is logged
		// and both flags keep their old values.
		try {
            ((MainActivity)context).scheduleSync(false);
			super.stopLoading();
			loadStopped = true;
			loading = false;
		} catch(Exception e) {
			Log.e("", "WebView error: "+e.getMessage());
		}
	}
	
	public boolean isLoadStopped() {
		return loadStopped;
	}
	
	/**
	 * Starts no load: it only resets state, drops tracked surfaces and updates the activity's
	 * progress, URL text and security icon for the given URL.
	 */
	public void loadNewUrl(String url) {
        loading = true;
        loadedUrl = url;
        loadStopped = false;
              
        if(surfaceViews != null)
        {
        	synchronized(surfaceViews)
        	{
        		surfaceViews.clear();
        	}
        }
        
		((MainActivity)context).updateProgress(this, 0);
   	
		((MainActivity)context).updateUrlText(BrowserWebView.this, url);
		((MainActivity)context).updateSecurityIcon(this, true);
	}
	
	public boolean hasNetworkError() {
		return networkError;
	}

	public void setNetWorkError(boolean networkError) {
		this.networkError = networkError;
	}
	
	public void freeMemory() {
		
		// Tracked Flash surfaces are forgotten before the platform frees memory.
		if(surfaceViews != null)
		{
			synchronized(surfaceViews)
			{
				surfaceViews.clear();
			}
		}
		
		super.freeMemory();
		
	}

	/*
	 * Use reflection to access hidden methods in the superclass.
	 */
	public static void initReflectionMethods() {

		// Lookups run once per process; each related pair of hidden methods is either found
		// together or left null together.
		if(!reflectionInitialized)
		{
			//pause and resume method
			try {
				onPauseMethod = WebView.class.getDeclaredMethod("onPause");
				onResumeMethod = WebView.class.getDeclaredMethod("onResume");
				onPauseMethod.setAccessible(true);
				onResumeMethod.setAccessible(true);
			} catch (SecurityException e) {
				onPauseMethod = null;
				onResumeMethod = null;
			} catch (NoSuchMethodException e) {
				onPauseMethod = null;
				onResumeMethod = null;
			}
            try {
                setLayerTypeMethod = WebView.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
                setLayerTypeMethod.setAccessible(true);
            } catch (SecurityException e) {
                setLayerTypeMethod = null;
            }catch (NoSuchMethodException e) {
                setLayerTypeMethod = null;
            }
			
			
            try {
                setFindIsUpMethod = WebView.class.getDeclaredMethod("setFindIsUp", boolean.class);
                notifyFindDialogDismissedMethod = WebView.class.getDeclaredMethod("notifyFindDialogDismissed");
                setFindIsUpMethod.setAccessible(true);
                notifyFindDialogDismissedMethod.setAccessible(true);

            } catch (SecurityException e) {
            	setFindIsUpMethod = null;
            	notifyFindDialogDismissedMethod = null;
            }catch (NoSuchMethodException e) {
            	setFindIsUpMethod = null;
            	notifyFindDialogDismissedMethod = null;
            }
            
            // Set even when lookups failed, so a missing method is not searched for again.
            reflectionInitialized = true;
		}


	}

	public void pauseWebView() {
		// The paused flag keeps repeated calls from pausing twice; a failing super.onPause is
		// logged and still counts as paused.
		if(!paused)
		{
			try {
				super.onPause();
			} catch(Throwable t) {
				Log.e("", t.getMessage());
			}
			paused = true;
		}
		
		// Surfaces are hidden on every call, even when the view was already paused.
		if(surfaceViews != null)
		{
			synchronized(surfaceViews)
			{
				try
				{
					for (SurfaceView surface : surfaceViews) 
					{
						if (surface != null) 
						{
							surface.setVisibility(View.INVISIBLE);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		

	}

	public void resumeWebView() {
		
		// Only non-null after initReflectionMethods has run and found the method; otherwise this
		// step is skipped, and any failure is logged while resume continues.
		if(setLayerTypeMethod != null)
		{
			try {
                setLayerTypeMethod.invoke(BrowserWebView.this, View.LAYER_TYPE_NONE, null);
			} catch (IllegalArgumentException e) {
                Log.e("", "doOnResume(): " + e.getMessage());
			} catch (IllegalAccessException e) {
                Log.e("", "doOnResume(): " + e.getMessage());
			} catch (InvocationTargetException e) {
                Log.e("", "doOnResume(): " + e.getMessage());
			} catch (Throwable t) {
				Log.e("", t.getMessage());
			}
		}
		

		// Mirrors pauseWebView: a failed super.onResume still marks the view resumed, and tracked
		// surfaces are shown again afterwards.
		if(paused)
		{
			try {
				super.onResume();
			} catch(Throwable t) {
				Log.e("", t.getMessage());
			}
			paused = false;
		}
		
		if(surfaceViews != null)
		{
			synchronized(surfaceViews)
			{
				try
				{
					for (SurfaceView surface : surfaceViews) 
					{
						if (surface != null) 
						{
							surface.setVisibility(View.VISIBLE);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	// Timers are shared by all WebViews, so they are paused and resumed only once.
	@Override
	public void pauseTimers() {
		synchronized(timersLock) {
			// The flag is set before the platform call, so a failed call still counts as paused
			// and a later resumeTimers will try to resume.
			if(!timersPaused) {
				timersPaused = true;
				try {
					super.pauseTimers();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void resumeTimers() {
		synchronized(timersLock) {
			if(timersPaused) {
				timersPaused = false;
				try {
					super.resumeTimers();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void loadUrl(String url) {
		// URLs the activity rejects (decision 0) never reach the platform.
		if(prepareLoad(url)) {
			super.loadUrl(url);			
		}
	}

	/**
	 * Skips prepareLoad: no activity decision, URL bar update or state change.
	 */
	public void loadUrlDirect(String url) {
		super.loadUrl(url);
	}

	public boolean canScrollInDirection(int direction) 
	{
		// Scrolling is possible only when content is wider than the view. Example: range 1000 and
		// extent 400 give a max offset of 600; direction 1 is true while the offset is below 599,
		// direction -1 while it is above 0.
		int hScrollOffset = computeHorizontalScrollOffset();
		int maxHScrollOffset = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (maxHScrollOffset == 0)
			return false;

		if (direction < 0) 
		{
			return hScrollOffset > 0;
		}
		else
		{
			return hScrollOffset < maxHScrollOffset - 1;
		}
	}

	@Override
	public void goBack() 
	{
		// The URL bar is updated before navigating, and only when the app is not the server
		// package; the cache is cleared on Jelly Bean and later.
		if (!BrowserApplication.instance.isServerPackage)
		{
			((MainActivity)context).updateUrlBar(BrowserWebView.this);
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			super.clearCache(false);
		}
		super.goBack();
	}

	@Override
	public void goForward() 
	{
		// Same steps as goBack, in the forward direction.
		if (!BrowserApplication.instance.isServerPackage)
		{
			((MainActivity)context).updateUrlBar(BrowserWebView.this);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		{
			super.clearCache(false);
		}
		super.goForward();
	}

	public WebChromeClient getWebChromeClient() {
		return chromeClient;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		int action = event.getAction();

		 ((MainActivity)context).showUrlText();
		

		// Any down event with more than one pointer turns the wide viewport off; nothing here
		// turns it back on.
		if(action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN
				|| action == 5
				|| action == MotionEvent.ACTION_POINTER_2_DOWN
				|| action == MotionEvent.ACTION_POINTER_3_DOWN)
		{
			if(event.getPointerCount() > 1)
			{
				getSettings().setUseWideViewPort(false);
			}
		}
		((MainActivity)context).getGestureDetector().onTouchEvent(event);
 		return super.onTouchEvent(event);
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Exactly 100 clears loading; any other value, including ones above 100, sets it.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if(progress == 100) {
			loading = false;
		} else {
			loading = true;
		}
	}

	public String getLoadedUrl() {
		return loadedUrl;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * The hidden platform method is looked up on every call; any reflection failure is printed and
	 * null is returned.
	 */
	public String getFocusNodeText() {
        try {
            Method method = WebView.class.getDeclaredMethod("nativeCursorText");
            method.setAccessible(true);
            String cursorText = (String)method.invoke(this);
            return (cursorText != null)? new String(cursorText) : null;
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        }
        return null;
    }

	@Override
	public void addView(View view, int index) {
		// Flash surfaces are recognised by class name and tracked so pause and resume can hide and
		// show them; after destroy they are added as children without being tracked.
		if(view.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")) {
			if(surfaceViews != null)
			{
				synchronized(surfaceViews)
				{
					surfaceViews.add((SurfaceView) view);
				}
			}
		}
		super.addView(view, index);
	}
	
	/**
	 * Enabling applies the proxy only while plugins are off, and only a successful apply flips the
	 * shared flag; disabling always clears the proxy. Returns the shared state after the call.
	 */
	public boolean setPluginsEnabled(boolean enabled) 
	{
		synchronized(pluginLock)
		{
			if(enabled) {
				if(!pluginsEnabled) {
					if(ProxySetter.applyProxy(this, context))
					{	
						pluginsEnabled = true;
					}		
				}
			} else {				
				ProxySetter.clearProxySafely(this, context);
				pluginsEnabled = false;
			}
			return pluginsEnabled;
		}		
	}
	
	public boolean isPluginsEnabled()
	{
		return pluginsEnabled;
	}

	// Compares with the current url, allowing for a bundled asset prefix.
	public boolean isCurrentUrl(String url)
	{
		if(url == null)
		{
			return false;
		}
		String currentUrl = getUrl();
		String candidate = (currentUrl != null && currentUrl.startsWith("file:///android_asset/"))
				? "file:///android_asset/" + url : url;
		return candidate.equalsIgnoreCase(currentUrl);
	}

	/**
	 * Counts entries directly behind the current one with the same URL, ignoring case. Example:
	 * URLs a, b, b, b with current index 3 compare index 2 and 1 (both b) and stop at a, giving 2.
	 * A current index of 0 or 1 gives 0.
	 */
	public int getHistoryBackDuplicatedCount()
	{
		WebBackForwardList list = copyBackForwardList();
		int count = 0;
		int index = list.getCurrentIndex();
		if(index > 1)
		{
			String url = list.getItemAtIndex(index).getUrl();
			index--;
			while(index >= 0 && url.equalsIgnoreCase(list.getItemAtIndex(index).getUrl()))
			{
				index--;
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts entries after the current one with the same URL, stopping before the final entry of
	 * the list, which is never compared; a current index below 2 gives 0.
	 */
	public int getHistoryForwardDuplicatedCount()
	{
		WebBackForwardList list = copyBackForwardList();
		int count = 0;
		int index = list.getCurrentIndex();
		if(index > 1)
		{
			String url = list.getItemAtIndex(index).getUrl();
			index++;
			while(index < list.getSize() - 1 && url.equalsIgnoreCase(list.getItemAtIndex(index).getUrl()))
			{
				count++;
				index++;
			}
		}
		return count;
	}
	
	
	/**
	 * Returns the absolute path of a subdirectory of the app cache dir, creating it if needed; a
	 * plain file with that name is deleted first. Returns null when the directory can't be made.
	 */
	protected String getCacheSubdir(String subdir)
	{
		File parent = new File(context.getCacheDir().getAbsolutePath());
		
		File dir = new File(parent.getAbsolutePath(), subdir);
		if(dir.exists())
		{
			if(dir.isDirectory())
				return dir.getAbsolutePath();

			dir.delete();
		}

		return (dir.isDirectory() || dir.mkdirs())? dir.getAbsolutePath() : null; 
	}

	protected void applyUserAgent(WebSettings cfg, SharedPreferences pref)
	{
		// Only the first call derives the strings; later instances reuse them.
		if(defaultUserAgent == null)
		{
			defaultUserAgent = cfg.getUserAgentString();

			//create desktop user-agent from default user-agent
			int openParen = 0;
			int closeParen = 0;
			// Both indexes must be positive, so a string starting with " (" or lacking either
			// marker leaves desktopUserAgent null.
			openParen = defaultUserAgent.indexOf(" (");
			closeParen = defaultUserAgent.indexOf(") ", openParen);
			if(openParen > 0 && closeParen > 0)
			{	
				// The text before " (" and the text after ") " are passed to
				// UserAgentConfig.userAgentFormat in that order.
				desktopUserAgent = String.format(UserAgentConfig.userAgentFormat, new Object[] {
						defaultUserAgent.substring(0, openParen),
						defaultUserAgent.substring(closeParen+2) //prefix + postfix
				});

				int versionPos = desktopUserAgent.indexOf(" Version/", closeParen);
				if(versionPos>0)
				{
					// versionPos+8 is the '/' of " Version/", so the search finds the space ending that
					// token.
					int versionEnd = desktopUserAgent.indexOf(" ", versionPos+8);
					if(versionEnd > versionPos)
					{
						// The Version token, from its leading space up to the next space, is
						// replaced by a fixed Chrome token.
						desktopUserAgent = desktopUserAgent.substring(0, versionPos) +" Chrome/11.0.696.34 " +desktopUserAgent.substring(versionEnd);
					}
				}

				// " Mobile " is 8 characters but only 7 are cut, so the trailing space stays and
				// "x Mobile y" becomes "x y".
				int mobilePos = desktopUserAgent.lastIndexOf(" Mobile ");
				if(mobilePos > 0)
				{
					desktopUserAgent = desktopUserAgent.substring(0, mobilePos) +desktopUserAgent.substring(mobilePos+7);
				}
			}
		}

		// The preference only takes effect when a desktop string exists; otherwise the default is
		// applied.
		if(pref.getBoolean("BrowserUseDesktopUserAgent", false) && desktopUserAgent != null)
		{
			if(!desktopUserAgent.equals(cfg.getUserAgentString()))
			{
				cfg.setUserAgentString(desktopUserAgent);
			}		
		}
		else
		{
			if(!defaultUserAgent.equals(cfg.getUserAgentString()))
			{
				cfg.setUserAgentString(defaultUserAgent);
			}
		}
	}
	
	
	/**
	 * Applies the settings taken from the preferences.
	 * 
	 * @param initialization
	 *            true to also apply the one-time initial settings
	 */
	public void configureSettings(boolean initialization) {
		WebSettings webSettings = getSettings();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		webSettings.setJavaScriptEnabled(pref.getBoolean("BrowserEnableJavascript", true));

		webSettings.setJavaScriptCanOpenWindowsAutomatically(!pref.getBoolean("BrowserBlockAutoOpenNewWindow", true));

		webSettings.setLoadsImagesAutomatically(pref.getBoolean("BrowserEnableImages", true));

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(pref.getBoolean("BrowserLoadWithOverview", true));

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setSaveFormData(pref.getBoolean("BrowserEnableFormData", true));

        webSettings.setSavePassword(pref.getBoolean("BrowserEnablePasswords", true));

		// valueOf needs an exact enum name; an unknown stored string throws
		// IllegalArgumentException, as it does for the plugin state below.
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.valueOf(
				pref.getString("DefaultZoomLevel",WebSettings.ZoomDensity.MEDIUM.toString())));

		applyUserAgent(webSettings, pref);

		webSettings.setDefaultTextEncodingName(pref.getString("BrowserEncoding", context.getString(R.string.pref_default_text_encoding_default)));

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(pref.getBoolean("BrowserEnableCookies", true));

		// Eclair MR1 and older take a boolean; later versions read a PluginState name, ON_DEMAND
		// by default.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginsEnabled(pref.getBoolean("BrowserEnablePluginsEclair", true));
		} else {
			webSettings.setPluginState(WebSettings.PluginState.valueOf(
					pref.getString("BrowserEnablePlugins",WebSettings.PluginState.ON_DEMAND.toString())));
		}		


		// Applied once from the constructor; setPageCached(false) re-reads only the settings
		// above.
		if(initialization)
		{
			webSettings.setGeolocationDatabasePath(context.getFilesDir().getAbsolutePath());
			webSettings.setGeolocationEnabled(true);

            webSettings.setLightTouchEnabled(true);

			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

			webSettings.setSupportMultipleWindows(true);
            webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);

			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

			{
				// Only on Gingerbread does the app cache get its own "caches" directory and a
				// limit of 60*1024*1024 = 62,914,560 bytes.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD)
				{
					try
					{
						String gingerSubdir = "caches";
						String appCacheDir = getCacheSubdir(gingerSubdir); 
						if(appCacheDir != null)
						{
							webSettings.setAppCacheMaxSize(60*1024*1024);
							webSettings.setAppCachePath(appCacheDir);
						}						
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}			
			
			webSettings.setDatabaseEnabled(true);

			try
			{
				String dbSubdir = "databases";
				// Databases go in a "databases" subdirectory of the cache dir; if it can't be
				// made, the default path stays.
				String appDbDir = getCacheSubdir(dbSubdir); 
				if(appDbDir != null)
				{
					webSettings.setDatabasePath(appDbDir);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			webSettings.setDomStorageEnabled(true);

			setLongClickable(true);
			setScrollbarFadingEnabled(true);
			setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			setDrawingCacheEnabled(true);
		}
	}

	public BrowserWebView getParentWebView() {
		return parentWebView;
	}

	public void setParentWebView(BrowserWebView parentWebView) {
		this.parentWebView = parentWebView;
	}

	public FrameLayout getParentLayout() {
		return parentLayout;
	}

	public void setParentLayout(FrameLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public boolean hasNoParentLayout() {
		return parentLayout == null;
	}

	/**
	 * A load that failed or waits for the peer.
	 */
	public boolean hasPendingLoad() {
		// True after a network error until a later accepted load or setNetWorkError clears it, or
		// while an async URL is set.
		return networkError || asyncUrl != null;
	}

	/**
	 * false marks the applied settings as out of date: they are read again from the preferences.
	 */
	public void setPageCached(boolean cached) {
		// true does nothing.
		if(!cached) {
			configureSettings(false);
		}
	}

	public String getAsyncUrl() {
		return asyncUrl;
	}

	public void setAsyncUrl(String asyncUrl) {
		this.asyncUrl = asyncUrl;
	}

}
