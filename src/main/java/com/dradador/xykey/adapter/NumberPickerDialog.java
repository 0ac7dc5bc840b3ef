/*
 * Shows a dialog in which the user picks one of a given set of labels with a NumberPicker. The
 * picker's numeric value is the index into the labels array, so the dialog reports an index, not a
 * label. The Builder supplies the labels, starting index, texts, colors and listeners. onCreate
 * configures the picker and keeps selectedValue in step with the user's scrolling, and the buttons
 * hand the dialog to the caller's listeners, which can read getSelectedValue.
 */
package com.dradador.xykey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sadsgasdhyheart.R;

public class NumberPickerDialog extends Dialog {

    private TextView titleView;
    private Button positiveButton, negativeButton;
    private NumberPicker picker;

    private Context context;
    private int windowAnimations;
    private int titleRes;
    private int positiveTextRes;
    private int positiveColor;
    private int negativeTextRes;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Labels shown by the picker; the picker value is an index into this array.
     */
    private String[] values;
    private int initialValue;
    /**
     * Index of the current choice; it holds 0 until onCreate seeds it from initialValue.
     */
    private int selectedValue;

    public NumberPickerDialog(Builder builder){
        super(builder.context, builder.theme);
        this.context = builder.context;
        this.windowAnimations = builder.windowAnimations;
        this.titleRes = builder.titleRes;
        this.initialValue = builder.initialValue;
        this.values = builder.values;
        this.positiveTextRes = builder.positiveText;
        this.positiveColor = builder.positiveColor;
        this.negativeTextRes = builder.negativeText;
        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
    }

    public static Builder newBuilder(Context context){
        return new Builder(context);
    }

    /**
     * Returns the chosen index, so the caller looks up values[index] for the label.
     */
    public int getSelectedValue(){
        return selectedValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_picker);

        titleView = (TextView) findViewById(R.id.tv_title);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        picker = (NumberPicker) findViewById(R.id.pickerview);

        titleView.setText(titleRes);

        positiveButton.setText(positiveTextRes);
        positiveButton.setTextColor(ContextCompat.getColor(context, positiveColor));
        negativeButton.setText(negativeTextRes);
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));

        // picker options
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setValue(initialValue);
        // Setting the value in code does not fire the change listener, so the starting index is
        // copied into selectedValue here by hand.
        selectedValue = initialValue;

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // newVal is the index of the label now shown.
                selectedValue = newVal;
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs without a null check and the dialog stays open, so the caller
                // must set this listener and close the dialog itself.
                positiveListener.onClick(NumberPickerDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(NumberPickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        this.getWindow().setWindowAnimations(windowAnimations);
    }

    /**
     * initialValue stays 0, the first label, unless setInitialValue is called; values has no
     * default and must be set before the dialog is shown.
     */
    public static class Builder{

        private int theme;
        private int windowAnimations;
        private int titleRes;
        private int positiveText;
        private int positiveColor;
        private int negativeText;
        private String[] values;
        private int initialValue;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        private Context context;

        private Builder(Context context){
            this.context = context;
        }

        public Builder setTheme(int theme){
            this.theme = theme;
            return this;
        }

        public Builder setWindowAnimation(int windowAnimations){
            this.windowAnimations = windowAnimations;
            return this;
        }

        public Builder setTitle(int res){
            this.titleRes = res;
            return this;
        }

        public Builder setInitialValue(int i){
            this.initialValue = i;
            return this;
        }

        public Builder setValues(String[] values){
            this.values = values;
            return this;
        }

        public Builder setPositiveText(int res){
            this.positiveText = res;
            return this;
        }

        public Builder setPositiveColor(int color){
            this.positiveColor  = color;
            return this;
        }

        public Builder setNegativeText(int res){
            this.negativeText = res;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener){
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener){
            this.negativeListener = listener;
            return this;
        }

        public NumberPickerDialog build(){
            return new NumberPickerDialog(this);
        }
    }
}
