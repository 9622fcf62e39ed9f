/*
 * Displays stored GCM details: the server, the sender id and, when one is saved, the registration
 * id, plus two saved logs, only one of which starts visible. The common log starts shown and the
 * registration log hidden, with radio button r1 checked to match. RegCheckedListener gets radio
 * changes, and LogReceiver gets DISPLAY_MESSAGE broadcasts between onCreate and onDestroy.
 */
package com.galvalia.screenshare.premium.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvalia.screenshare.settings.SettingsHelper;
import com.galvalia.screenshare.premium.client.R;

/**
 * Activity displaying GCM settings and log messages.
 */
public class GCMConsoleActivity extends Activity {
    /**
     * These fields are package-private, so the listener and receiver built with this activity can
     * reach the views and state.
     */
    TextView infoView;
    EditText commonLogView;
    EditText regLogView;
    /**
     * Records which log starts visible. True matches the visibility set in onCreate.
     */
    boolean showCommonLog;
    String regId = "";

    private final BroadcastReceiver messageReceiver = new LogReceiver(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_console);

        infoView = (TextView) findViewById(R.id.text1);
        regLogView = (EditText) findViewById(R.id.et_message2);
        regLogView.append(SettingsHelper.getPreference(this, "PREFERENCE_GCM_REGLOG"));
        regLogView.setVisibility(View.GONE);
        commonLogView = (EditText) findViewById(R.id.et_message1);
        commonLogView.append(SettingsHelper.getPreference(this, "PREFERENCE_GCM_COMMONLOG"));
        commonLogView.setVisibility(View.VISIBLE);
        showCommonLog = true;
        
        infoView.setText("Server:" + SettingsHelper.getPreference(this, "PREFERENCE_GCM_SERVER") + 
                "\n" + "senderID:" + SettingsHelper.getPreference(this, "PREFERENCE_GCM_SENDERID") + "\n");
        regId = SettingsHelper.getPreference(this, "PREFERENCE_GCM_REGID");
        // The regid line is appended only for a non-empty stored id.
        if (regId.length()>0) {
            infoView.append("regid:" + regId);
        }
        
        RadioGroup rg = (RadioGroup)findViewById(R.id.rgroup);
        RadioButton button = (RadioButton)findViewById(R.id.r1);
        button.setChecked(true);
        rg.setOnCheckedChangeListener(new RegCheckedListener(this));

        // Listens for DISPLAY_MESSAGE broadcasts until onDestroy; LogReceiver handles them.
        registerReceiver(messageReceiver, new IntentFilter("com.galvalia.screenshare.premium.client.DISPLAY_MESSAGE"));
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this call must stay paired with the registration in onCreate.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
