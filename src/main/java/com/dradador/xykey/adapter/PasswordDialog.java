/*
 * Prompts for a single line of text, such as a password, in a dialog with a title, a hint and two
 * buttons. The Builder supplies resource ids, an optional plain hint string, the error text for
 * empty input and the button listeners. onCreate inflates the layout and wires the buttons. The
 * positive listener gets the dialog and can call validate, then getInput, before closing it. Both
 * methods read the input field, which exists only after onCreate has run.
 */
package com.dradador.xykey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sadsgasdhyheart.R;

public class PasswordDialog extends Dialog {

    private TextView titleView;
    private Button positiveButton, negativeButton;
    private EditText passwordInput;

    private Context context;
    private int windowAnimations;
    private int titleRes;
    /**
     * A non-zero hintRes wins; hint is used only when hintRes is 0.
     */
    private int hintRes;
    private String hint = "";
    /**
     * String resource shown as the field error when validate finds the input blank.
     */
    private int emptyErrorRes;
    private int positiveText;
    private int positiveColor;
    private int negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public PasswordDialog(Builder builder){
        super(builder.context, builder.theme);
        this.context = builder.context;
        this.windowAnimations = builder.windowAnimations;
        this.titleRes = builder.titleRes;
        this.hintRes = builder.hintRes;
        this.hint = builder.hint;
        this.emptyErrorRes = builder.emptyErrorRes;
        this.positiveText = builder.positiveText;
        this.positiveColor = builder.positiveColor;
        this.negativeText = builder.negativeText;
        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
    }

    public static Builder newBuilder(Context context){
        return new Builder(context);
    }

    /**
     * Surrounding whitespace is removed, so "  abc " comes back as "abc".
     */
    public String getInput(){
        return passwordInput.getText().toString().trim();
    }

    /**
     * Only checks for emptiness after trimming: "   " trims to a zero-length string, so the error
     * is set on the field and false is returned. The dialog stays open either way.
     */
    public boolean validate(){
        boolean pass = true;

        // check empty input
        String input = passwordInput.getText().toString().trim();
        if (input.length() == 0){
            passwordInput.setError(context.getString(emptyErrorRes));
            pass = false;
        }

        return pass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_edit_text);

        titleView = (TextView) findViewById(R.id.tv_title);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);
        passwordInput = (EditText) findViewById(R.id.edit_masterPassword);

        titleView.setText(titleRes);

        // Android never gives a resource the id 0, so 0 here means no hint resource was set.
        if (hintRes == 0){
            passwordInput.setHint(hint);
        }else {
            passwordInput.setHint(hintRes);
        }

        positiveButton.setText(positiveText);
        positiveButton.setTextColor(ContextCompat.getColor(context, positiveColor));
        negativeButton.setText(negativeText);
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the dialog to the caller, which typically calls validate and getInput
                // before dismissing; there is no null check, so this listener must be set.
                positiveListener.onClick(PasswordDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(PasswordDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        this.getWindow().setWindowAnimations(windowAnimations);
    }

    /**
     * Fields not set stay 0 or null; emptyErrorRes must name a real string resource if validate
     * can fail, because getString looks it up.
     */
    public static class Builder{

        private int theme;
        private int windowAnimations;
        private int titleRes;
        private int hintRes;
        private String hint;
        private int emptyErrorRes;
        private int positiveText;
        private int positiveColor;
        private int negativeText;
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

        public Builder setHintRes(int res){
            this.hintRes = res;
            return this;
        }

        /**
         * Used only when setHintRes was not called or was given 0.
         */
        public Builder setHint(String string){
            this.hint = string;
            return this;
        }

        public Builder setEmptyErrorRes(int res){
            this.emptyErrorRes = res;
            return this;
        }

        public Builder setPositiveText(int res){
            this.positiveText = res;
            return this;
        }

        public Builder setPositiveColor(int color){
            this.positiveColor = color;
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

        public PasswordDialog build(){
            return new PasswordDialog(this);
        }
    }
}
