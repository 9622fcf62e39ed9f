/*
 * Wires the About, Report, Like-us, Rate-us and Install-premium preferences of a screen reached
 * through IPreferenceHelper to handlers that show an About dialog or launch intents. Every handler
 * gets its context from mInterface.getActivity(), so the helper works only while that activity is
 * alive. The About dialog builds a spannable message with two Clickable spans. The leading
 * application name counts taps in the static mClickCount and opens GCMConsoleActivity on the
 * fifth, while the tail starting at "www" opens MainActivity. The bug-report email embeds the text
 * from printMemoryInfo, which uses getProcessName for the process label.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Debug;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvalia.screenshare.premium.activity.AboutActivity;
import com.galvalia.screenshare.premium.activity.BrowserApplication;
import com.galvalia.screenshare.premium.activity.GCMConsoleActivity;
import com.galvalia.screenshare.premium.activity.MainActivity;
import com.galvalia.screenshare.premium.client.R;
import com.galvalia.screenshare.premium.util.DialogHelper;

import java.util.List;

public class PreferencesBaseHelper {

	/**
	 * Static, so the tap count is shared by every helper instance; it goes back to zero on
	 * reaching five and whenever the About dialog is dismissed.
	 */
	static int mClickCount = 0;
	IPreferenceHelper mInterface;

	/**
	 * Span that forwards taps to a View listener; its DialogInterface callback does nothing.
	 */
	class Clickable extends ClickableSpan implements DialogInterface.OnClickListener {

		private final View.OnClickListener mListener;
		private final boolean mDefaultStyle;

		public Clickable(View.OnClickListener l) {
			mListener = l;
			mDefaultStyle = false;
		}

		public Clickable(View.OnClickListener l, boolean isDefaultStyle) {
			mListener = l;
			mDefaultStyle = isDefaultStyle;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

		/**
		 * Does not call the superclass, so the default style only takes the link color, and the
		 * other style keeps the normal text color and only drops the underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			if (mDefaultStyle) {
				ds.setColor(ds.linkColor);
			} else {
				ds.setUnderlineText(false);
			}
		}
	}

	/**
	 * Rejects a null helper with a plain Exception before any lookup; each preference key that is
	 * absent from the screen is simply skipped.
	 */
	public PreferencesBaseHelper(IPreferenceHelper i) throws Exception {
		if (null == i) {
			throw new Exception("mInterface == null");
		} else {
			mInterface = i;
		}

		Preference pref = mInterface.findPreference("ABOUT");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openAboutActivity();
					return true;
				}
			});
		}

		pref = mInterface.findPreference("REPORT");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openFeedBackActivity();
					return true;
				}
			});
		}

		pref = mInterface.findPreference("LIKEUS");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openLikeUsActivity();
					return true;
				}
			});
		}

		pref = mInterface.findPreference("RATEUS");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openRateUsActivity();
					return true;
				}
			});
		}
		
		pref = mInterface.findPreference("INSTALLPREMIUM");
		if (null != pref) {
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					openInstallPremiumActivity();
					return true;
				}
			});
		}
		
		// pref still holds the INSTALLPREMIUM lookup here, so when that preference exists it is
		// taken off the screen; the cast requires the host activity to be a PreferencesActivity.
		if (pref != null) {
			PreferenceScreen preferenceScreen = ((PreferencesActivity)mInterface.getActivity()).getPreferenceScreen();
			if (preferenceScreen != null)
			{
				preferenceScreen.removePreference(pref);
			}
		}
	}

	/**
	 * Scans the running processes for the given pid and returns its process name, or an empty
	 * string when none matches; a lookup error on one entry is logged and the scan continues.
	 */
	private String getProcessName(int pid) {
		ActivityManager manager = (ActivityManager) mInterface.getActivity()
				.getSystemService(mInterface.getActivity().ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcessesInfoContainner = manager
				.getRunningAppProcesses();
		PackageManager packmanager = mInterface.getActivity()
				.getPackageManager();

		for(RunningAppProcessInfo info:runningAppProcessesInfoContainner){
			try
			{
				if (info.pid == pid){
					android.content.pm.ApplicationInfo info2 = packmanager.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
					CharSequence title = packmanager.getApplicationLabel(info2);
					return info.processName;
				}
			}
			catch (Exception e){
				Log.e( "Process", "Error>> :"+ e.toString());
			}
		}
		return "";
	}

	/**
	 * Returns the installed versionName, or a fixed explanatory text if the package cannot be
	 * found.
	 */
	private String getVersion() {
		String version;
		try {
			PackageInfo pi = mInterface.getActivity().getPackageManager()
					.getPackageInfo(mInterface.getActivity().getPackageName(),
							0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(AboutActivity.class.toString(),
					"Unable to get application version: " + e.getMessage());
			version = "Unable to get application version.";
		}
		return version;
	}

	public void openAboutActivity() {

		// The package flag selects the phone or tablet name; the name span below assumes this
		// string starts the formatted text, since it covers characters 0 up to the name's length.
		String applicationName = mInterface.getActivity().getString(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName : R.string.ApplicationTabletName);
		String versionName = getVersion();
		SpannableString aboutMain = new SpannableString(
				Html.fromHtml(String.format(mInterface.getActivity().getString(R.string.AboutActivity_CopyRightText), applicationName, versionName)));

		// Tapping the application name five times opens the console
		View.OnClickListener nameClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: taps one to four only raise the count; the fifth makes it 5, resets it
				// to 0 and opens the console.
				mClickCount++;
				if (mClickCount >= 5) {
					mClickCount = 0;
					mInterface.getActivity().startActivity(
							new Intent(mInterface.getActivity(),
									GCMConsoleActivity.class));
				}
			}
		};

		View.OnClickListener websiteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri uri = Uri.parse("www.vendor.example");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);		        	
					// setClass makes the intent explicit, so the address opens in this app's
					// MainActivity rather than any other handler.
					intent.setClass(mInterface.getActivity(), MainActivity.class);
					mInterface.getActivity().startActivity(intent);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(mInterface.getActivity(), ex.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		int index;
		index = aboutMain.toString().indexOf("www");
		aboutMain.setSpan(new Clickable(websiteClickListener, true), index,
				aboutMain.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		aboutMain.setSpan(new Clickable(nameClickListener), 0, applicationName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		AlertDialog alert = new AlertDialog.Builder(mInterface.getActivity())
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setTitle(R.string.AboutActivity_Title)
				.setIcon(R.drawable.ic_launcher).setMessage(aboutMain)
				.create();
		// On API 11 and above, dismissing the dialog also finishes the host activity; the tap
		// count is reset either way so a partial sequence does not carry over.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					mInterface.getActivity().finish();
				}
				mClickCount = 0;
			}
		});
		alert.show();
		// The message TextView exists only after show(), and without LinkMovementMethod the spans
		// would not receive taps; any failure here is ignored.
		try {
			((TextView) alert.findViewById(android.R.id.message))
					.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Throwable t) {
		}

	}

	public void openFeedBackActivity() {
		Uri uri = Uri.parse("mailto:support@vendor.example");		
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			final PackageInfo info = mInterface.getActivity().getPackageManager().getPackageInfo(mInterface.getActivity().getPackageName(), PackageManager.GET_META_DATA);
			// The subject appends versionCode right after versionName, e.g. "1.2" and 15 give
			// "v1.215".
			intent.putExtra(Intent.EXTRA_SUBJECT, "Report bugs : "+mInterface.getActivity().getString(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName : R.string.ApplicationTabletName)+" v"+ info.versionName + info.versionCode);
			intent.putExtra(Intent.EXTRA_TEXT, printMemoryInfo()+"\n------------ \nWrite your message here:\n\n\n\n\n");
			mInterface.getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached when no app accepts the mailto intent; an alert built from string resources
			// is shown instead.
			DialogHelper.showAlertDialog(mInterface.getActivity(), android.R.drawable.ic_dialog_alert, R.string.not_found_email_apk_title, R.string.not_found_email_apk_message);
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();		
		}	
	}	
	
	public void openInstallPremiumActivity() {
		// Non-server packages open the client premium download URL and server packages open the
		// server one; if no app can open it, a short toast appears.
		Uri uri = Uri.parse(!BrowserApplication.instance.isServerPackage ? mInterface.getActivity().getString(R.string.MarketStrategy_PremiumBrowserClientDownloadUrl) : mInterface.getActivity().getString(R.string.MarketStrategy_PremiumBrowserServerDownloadUrl));		        
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			mInterface.getActivity().startActivity(intent);
		} catch (android.content.ActivityNotFoundException exNoMarket) {
	        Toast.makeText(mInterface.getActivity(), R.string.no_market_player, Toast.LENGTH_SHORT).show();
		}
	}

	public void openLikeUsActivity() {

		Uri uri = Uri.parse("http://www.facebook.com/pages/ExamplePage/100000000000000?success=1");		        
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			// As with the website link, the fixed page is routed to MainActivity through an
			// explicit class.
			intent.setClass(mInterface.getActivity(), MainActivity.class);
			mInterface.getActivity().startActivity(intent);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(mInterface.getActivity(), ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void openRateUsActivity() {

		// A server package opens browser_download_url, any other opens
		// remote_browser_download_url; the mapping is the reverse of the premium install choice.
		Uri uri = Uri.parse(BrowserApplication.instance.isServerPackage ? mInterface.getActivity().getString(R.string.browser_download_url) : mInterface.getActivity().getString(R.string.remote_browser_download_url));		        
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			mInterface.getActivity().startActivity(intent);
		} catch (android.content.ActivityNotFoundException exNoMarket) {
	        Toast.makeText(mInterface.getActivity(), R.string.no_market_player, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a plain-text report of system memory and of this process's memory for the feedback
	 * email.
	 */
	public String printMemoryInfo() {
		ActivityManager actManager = (ActivityManager) mInterface.getActivity()
				.getSystemService(mInterface.getActivity().ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memoryInfo);

		String ret = new String();
		// availMem and threshold are in bytes and divided by 1024, e.g. 2,097,152 bytes prints as
		// 2048 kB; the per-process totals below are printed as returned.
		ret += "memoryInfo.availMem " + memoryInfo.availMem / 1024 + " kB\n";
		ret += "memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n";
		ret += "memoryInfo.threshold " + memoryInfo.threshold / 1024 + " kB\n";

		// Only the current pid is queried, and the loop appends one block for each returned entry.
		int pids[] = new int[] { android.os.Process.myPid() };
		Debug.MemoryInfo[] memInfo;
		memInfo = actManager.getProcessMemoryInfo(pids);
		for (Debug.MemoryInfo pidMemoryInfo : memInfo) {
			ret += String.format("** MEMINFO in pid %d [%s] **", pids[0],
					getProcessName(pids[0])+"\n");
			ret += "pidMemoryInfo.getTotalPrivateDirty(): "
					+ pidMemoryInfo.getTotalPrivateDirty() + "\n";
			ret += "pidMemoryInfo.getTotalPss(): "
					+ pidMemoryInfo.getTotalPss() + "\n";
			ret += "pidMemoryInfo.getTotalSharedDirty(): "
					+ pidMemoryInfo.getTotalSharedDirty() + "\n";
		}
		return ret;
	}
}
