/*
 * Builds its whole screen in code: a spinner filled from the subclass's string-array resource, a
 * single-line editor and an OK / Cancel row. After the layout is set, the subclass loads the
 * current value into the widgets, and only then are the listeners attached. OK runs the subclass's
 * onOk and returns RESULT_OK; Cancel returns RESULT_CANCELED without storing anything.
 */
package com.galvalia.screenshare.premium.activity.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * A picker screen: a spinner of preset values, an editable value and OK / Cancel. Subclasses give
 * the prompt and values, follow the spinner and store the value on OK.
 */
public abstract class BaseSpinnerCustomPreferenceActivity extends Activity
{
    /**
     * Created in onCreate; subclasses read and set it in their callbacks, which all run after it
     * exists.
     */
    protected Spinner mSpinner;
    /**
     * The free-form value, also created in onCreate before any subclass callback.
     */
    protected EditText mCustomEditText;

    protected abstract int getSpinnerPromptId();

    protected abstract int getSpinnerValuesArrayId();

    protected abstract void onOk();

    protected abstract void onSpinnerItemSelected(int position);

    protected abstract void setSpinnerValueFromPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The prompt string resource doubles as the window title.
        setTitle(getSpinnerPromptId());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mSpinner = new Spinner(this);
        mSpinner.setPrompt(getString(getSpinnerPromptId()));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, getSpinnerValuesArrayId(),
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        layout.addView(mSpinner);

        mCustomEditText = new EditText(this);
        mCustomEditText.setSingleLine(true);
        layout.addView(mCustomEditText);

        LinearLayout buttons = new LinearLayout(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);

        // Runs before the spinner listener is attached, so a selection made here is not passed to
        // onSpinnerItemSelected by this call; Spinner may still report its current selection once
        // after layout.
        setSpinnerValueFromPreferences();

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                onSpinnerItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // onOk stores the value before the result is set, so the caller sees RESULT_OK
                // only after the write.
                onOk();
                setResult(RESULT_OK);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is stored on cancel; the screen just closes with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
