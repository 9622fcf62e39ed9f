package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.galvalia.screenshare.premium.client.R;

public class AboutActivity extends Activity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Window features must be requested before setContentView, and the icon can only be set
        // once the feature is on, so these three calls keep this order.
        window.requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.about_activity);
        window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
        
        ((TextView) findViewById(R.id.AboutActivity_CopyRight)).setText(
                Html.fromHtml(String.format(getString(R.string.AboutActivity_CopyRightText), 
                        getString(BrowserApplication.instance.isServerPackage ? R.string.ApplicationPhoneName : R.string.ApplicationTabletName), 
                        getVersionName())));
        findViewById(R.id.AboutActivity_CloseBtn).setOnClickListener(new AboutCloseListener(this));
    }

    /**
     * Reads versionName for this package from PackageManager. If the lookup fails, it logs a
     * warning and returns a readable message, so the About text still shows something where the
     * version goes.
     */
    private String getVersionName() {
        String version = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(AboutActivity.class.toString(), "Unable to get application version: " + e.getMessage());
            version = "Unable to get application version.";
        }
        return version;
    }
}
