/*
 * Generates a random password of a chosen type and length and hands it back to the caller.
 * onCreate reads a column number from the launching intent and sets up both number pickers from
 * string arrays. It wires one button to fill the text field through generatePassword. It wires the
 * other to copy the field to the clipboard and return it as the activity result, together with the
 * column. The column is echoed back unchanged.
 */
package com.dradador.xykey.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradador.xykey.tool.ActivityTransition;
import com.sadsgasdhyheart.R;

public class ActivityGenerate extends BaseActivity {

    private EditText        passwordField;
    private NumberPicker    typePicker, lengthPicker;
    private RelativeLayout  generateButton, useButton;

    /**
     * Copied from the launching intent, with 0 as the default, and only echoed back in the result.
     */
    private int column;

    public void generatePassword() {
        String random = "";

        // The type picker runs from 1 to the number of types; the last one maps to 0
        switch (typePicker.getValue() % 4) {
            case 0: random = ActivityTransition.randomPasswordType4(lengthPicker.getValue());break;
            case 1: random = ActivityTransition.randomPasswordType1(lengthPicker.getValue());break;
            case 2: random = ActivityTransition.randomPasswordType2(lengthPicker.getValue());break;
            case 3: random = ActivityTransition.randomPasswordType3(lengthPicker.getValue());break;
            default:break;
        }

        // Overwrites whatever was in the field; the default case would leave it empty.
        passwordField.setText(random);
    }

    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransition.animate(this, 9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate);

        Intent intent = getIntent();
        column = intent.getIntExtra("column", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_generate));
        }

        generateButton  = (RelativeLayout) findViewById(R.id.rlyt_btnGenerate);
        useButton       = (RelativeLayout) findViewById(R.id.rlyt_btnUse);
        typePicker      = (NumberPicker)   findViewById(R.id.picker_type);
        lengthPicker    = (NumberPicker)   findViewById(R.id.picker_length);
        passwordField   = (EditText)       findViewById(R.id.edt_password);

        String[] type   = getResources().getStringArray(R.array.arr_password_type);
        String[] length = getResources().getStringArray(R.array.arr_password_bit);

        // Each value from 1 to type.length is shown as the matching type name, and 2 is
        // preselected.
        typePicker.setDisplayedValues(type);
        typePicker.setMinValue(1);
        typePicker.setMaxValue(type.length);
        typePicker.setValue(2);

        lengthPicker.setDisplayedValues(length);
        // Values run from 6 to 24 with 12 preselected; the value itself is the length passed to
        // the generator, while the displayed strings come from the array.
        lengthPicker.setMinValue(6);
        lengthPicker.setMaxValue(24);
        lengthPicker.setValue(12);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generatePassword();
            }
        });

        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's current text is used, so a password typed or edited by hand is
                // copied and returned too, not only a generated one.
                ClipData clip = ClipData.newPlainText("label", passwordField.getText().toString());
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(ActivityGenerate.this.getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.putExtra("password", passwordField.getText().toString());
                intent.putExtra("column", column);
                // Result code 1 carries the password and column; it is set before onBackPressed so
                // it is attached when the activity finishes.
                setResult(1, intent);

                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed and its transition; other items go to the superclass,
        // whose result is returned.
        boolean flag = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
