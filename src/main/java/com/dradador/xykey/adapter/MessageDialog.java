/*
 * A reusable dialog with a title, a message and two buttons, configured through a Builder whose
 * values the constructor copies into fields. Nothing is laid out until onCreate, which Dialog runs
 * on the first show(); it inflates dialog_xy and applies the copied resources, colors and
 * listeners. The buttons only forward their clicks to the listeners with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and dismissing is left to those listeners.
 */
package com.dradador.xykey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sadsgasdhyheart.R;

public class MessageDialog extends Dialog {
    private Context context;

    private int titleRes;
    private int messageRes;
    private String message = "";
    private int positiveTextRes;
    private int positiveColorRes;
    private int negativeTextRes;

    private int windowAnimation;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;
    private TextView contentView;



    /**
     * Takes everything from the builder, including the context and theme passed to Dialog. The
     * builder's message is null unless it was set, and it replaces the field's empty default.
     */
    public MessageDialog(final Builder builder) {
        super(builder.context, builder.theme);

        this.context = builder.context;
        this.windowAnimation = builder.windowAnimation;

        this.titleRes = builder.titleRes;
        this.messageRes = builder.messageRes;
        this.message = builder.message;
        this.positiveTextRes = builder.positiveTextRes;
        this.positiveColorRes = builder.positiveColorRes;
        this.negativeTextRes = builder.negativeTextRes;

        this.positiveListener = builder.positiveListener;
        this.negativeListener = builder.negativeListener;
    }

    /**
     * The only way to get a Builder, since the Builder constructor is private.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_xy);

        titleView = (TextView)this.findViewById(R.id.tv_title);
        positiveButton = (Button)this.findViewById(R.id.btn_positive);
        negativeButton = (Button)this.findViewById(R.id.btn_negative);
        contentView = (TextView)this.findViewById(R.id.dialog_content);

        // titleRes, positiveTextRes, positiveColorRes and negativeTextRes are used as resource ids
        // without any check, so each must be set to an existing resource before the dialog is
        // shown.
        titleView.setText(titleRes);
        // A message resource of 0, the unset default, means the plain message string is shown. Any
        // non-zero resource wins over the string, so setting both shows the resource.
        if(messageRes == 0){
            contentView.setText(message);
        }
        else {
            contentView.setText(messageRes);
        }

        positiveButton.setText(positiveTextRes);
        positiveButton.setTextColor(ContextCompat.getColor(context, positiveColorRes));

        negativeButton.setText(negativeTextRes);
        // The negative button always uses the fixed gray color; only the positive color can be
        // chosen.
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));

        positiveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, and the dialog stays open unless
                // the listener dismisses it, so both listeners must be set.
                positiveListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                negativeListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        //设置dialog动画
        this.getWindow().setWindowAnimations(windowAnimation);
    }

    /**
     * Collects settings through chained setters, each returning this. Fields left unset keep Java
     * defaults: 0 for ids and null for the message and listeners.
     */
    public static class Builder{
        private Context context;

        private int theme;
        private int titleRes;
        private int messageRes;
        private String message;
        private int positiveTextRes;
        private int positiveColorRes;
        private int negativeTextRes;

        private int windowAnimation;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        private Builder(Context context) {
            this.context = context;
        }
        //builder模式的各个方法, 设置各个字段
        //设置主题
        public Builder setTheme(int theme){
            this.theme = theme;
            return this;
        }

        //设置title
        public Builder setTitle(int titleRes){
            this.titleRes = titleRes;
            return this;
        }

        //设置content
        public Builder setMessage(String message){
            this.message = message;
            return this;
        }
        public Builder setMessageRes(int messageRes){
            this.messageRes = messageRes;
            return this;
        }


        //设置确认键
        public Builder setPositiveTextRes(int positiveRes){
            this.positiveTextRes = positiveRes;
            return this;
        }
        public Builder setPositiveColorRes(int positiveColor){
            this.positiveColorRes = positiveColor;
            return this;
        }
        public Builder setPositiveListener(OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        //设置取消键
        public Builder setNegativeTextRes(int negativeRes){
            this.negativeTextRes = negativeRes;
            return this;
        }
        public Builder setNegativeListener(OnClickListener negativeListener){
            this.negativeListener = negativeListener;
            return this;
        }

        //设置窗口动画
        public Builder setWindowAnimation(int animation){
            this.windowAnimation = animation;
            return this;
        }



        /**
         * Each call makes a new dialog from the current settings, so one builder can produce
         * several dialogs.
         */
        public MessageDialog build(){
            return new MessageDialog(this);
        }
    }
}
