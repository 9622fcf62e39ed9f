/*
 * Lets the user pick a homepage from a spinner of preset addresses or type a custom one, and saves
 * the choice under GeneralHomePage. The spinner, the edit field and the hooks overridden here come
 * from the base class. setSpinnerValueFromPreferences maps the stored address back to a spinner
 * position, onSpinnerItemSelected fills or unlocks the field, and onOk writes the field's text to
 * the default shared preferences.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.galvalia.screenshare.premium.client.R;

public class HomepagePreferenceActivity extends BaseSpinnerCustomPreferenceActivity 
{    
    
    @Override
    protected int getSpinnerPromptId() 
    { 
        return R.string.HomepagePreferenceActivity_Prompt; 
    }
    
    @Override
    protected int getSpinnerValuesArrayId()
    {
        return R.array.HomepageValues;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    @Override 
    protected void onOk()
    {
        String homepage = mCustomEditText.getText().toString(); 
        homepage = homepage.trim();
        // Add a scheme if the address has none
        if (homepage.indexOf(":") < 0)
        {
            homepage = "http://" + homepage; 
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("GeneralHomePage", homepage);
        // commit writes synchronously, so the value is stored before this method returns.
        ed.commit();
    }
    
    @Override
    protected void onSpinnerItemSelected(int position) 
    {
        // Positions 0 to 2 fill the field with a fixed address and lock it, and position 3 unlocks
        // it for a custom address; these positions must match the ones chosen in
        // setSpinnerValueFromPreferences.
        switch (position)
        {
            case 0:
                mCustomEditText.setEnabled(false);
                mCustomEditText.setText("http://www.homepage.example");
                break;
                
            case 1:
                mCustomEditText.setEnabled(false);
                mCustomEditText.setText("http://www.google.com/");
                break;
                
            case 2:
                mCustomEditText.setEnabled(false);
                mCustomEditText.setText("about:blank");
                break;
                
            case 3:
                mCustomEditText.setEnabled(true);
                // Only the blank-page value is cleared, so a preset web address stays in the field
                // as a starting point for editing.
                if (mCustomEditText.getText().toString().equals("about:blank")) {
                    mCustomEditText.setText(null);
                }
                break;     
                
            default:
                mCustomEditText.setEnabled(false);
                mCustomEditText.setText("http://www.google.com/");
                break;     
        }
    }
    
    @Override
    protected void setSpinnerValueFromPreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String homepage = prefs.getString("GeneralHomePage", "http://www.homepage.example");
        
        if (homepage.equals("http://www.homepage.example"))
        {
            mSpinner.setSelection(0);   
            mCustomEditText.setEnabled(false);
            mCustomEditText.setText("http://www.homepage.example");
        }
        else if (homepage.equals("http://www.google.com/"))
        {
            mSpinner.setSelection(1);     
            mCustomEditText.setEnabled(false);
            mCustomEditText.setText("http://www.google.com/");            
        } 
        else if (homepage.equals("about:blank"))
        {
            mSpinner.setSelection(2);     
            mCustomEditText.setEnabled(false);
            mCustomEditText.setText("about:blank");            
        } 
        else
        {
            mSpinner.setSelection(3);   
            mCustomEditText.setEnabled(true);
            mCustomEditText.setText(homepage);
        }         
    }
}
