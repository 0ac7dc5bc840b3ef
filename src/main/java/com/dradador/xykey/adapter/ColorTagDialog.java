/*
 * Shows a single-choice color picker built from twelve checkboxes, plus a title and two buttons.
 * The Builder collects resource ids, listeners and a starting color, turning the color name into
 * an index right away. onCreate inflates the layout, finds every box, checks the starting one and
 * wires the click handlers. Each tap on a box goes through onClick to selectColor, which keeps one
 * box checked. getSelectedColor then turns the checked box back into a color name. The boxes exist
 * only after onCreate, so selectColor and getSelectedColor must not run before the dialog has been
 * created.
 */
package com.dradador.xykey.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sadsgasdhyheart.R;

public class ColorTagDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button positiveButton, negativeButton;
    /**
     * One slot per cbx_0 to cbx_11 view, in that order, so an array index is the color index used
     * by getColorName and indexOfColor; slots stay null until onCreate fills them.
     */
    private CheckBox[] colorBoxes = new CheckBox[12];

    private Context context;
    private int windowAnimations;
    private int titleRes;
    /**
     * positiveText and negativeText are string resource ids; positiveColor is a color resource id
     * that onCreate resolves to a color value.
     */
    private int positiveText;
    private int positiveColor;
    private int negativeText;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    /**
     * Seeded from the builder, and overwritten by getSelectedColor whenever a checked box is
     * found.
     */
    private int selectedIndex;//0 green, 1 blue, 2 purple,

    public ColorTagDialog(Builder builder){
        super(builder.context, builder.theme);
        this.context = builder.context;
        this.windowAnimations = builder.windowAnimations;
        this.titleRes = builder.titleRes;
        this.selectedIndex = builder.selectedIndex;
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
     * Scans all twelve boxes, and the last checked index wins; if none is checked, the earlier
     * selectedIndex stays, so the builder's starting color is returned. Example: box 10 checked
     * gives index 10, returned as "teal".
     */
    public String getSelectedColor(){
        for (int i=0; i<=11; i++){
            if (colorBoxes[i].isChecked()){
                selectedIndex = i;
            }
        }
        return getColorName(selectedIndex);
    }

    /**
     * Inverse of getColorName for the twelve names, so indexOfColor(getColorName(i)) equals i for
     * 0 to 11. Any other name falls to 0, green; for example "orange" gives 0. A null argument
     * throws NullPointerException, because a Java switch on a String calls hashCode on it.
     */
    public static int indexOfColor(String color){
        int index;
        switch (color){
            case "red": index = 3; break;
            case "blue": index = 1; break;
            case "cyan": index = 4; break;
            case "yellow": index = 5; break;
            case "purple": index = 2; break;
            case "pink": index = 8; break;
            case "brown": index = 6; break;
            case "blue_gray": index = 7; break;
            case "green": index = 0; break;
            case "teal": index = 10; break;
            case "indigo": index = 11; break;
            case "black": index = 9; break;
            default: index = 0;
        }
        return index;
    }

    /**
     * Checks only the box at position and clears the other eleven, so at most one stays checked; a
     * position outside 0 to 11 clears them all.
     */
    public void selectColor(int position){
        for (int i=0; i<=11; i++){
            if (i == position){
                colorBoxes[i].setChecked(true);
            }else {
                colorBoxes[i].setChecked(false);
            }
        }
    }

    /**
     * Any index outside 0 to 11 maps to "green", the same default that indexOfColor uses for
     * unknown names.
     */
    public String getColorName(int i){
        String colorName;
        switch (i){
            case 0: colorName = "green"; break;
            case 1: colorName = "blue"; break;
            case 2: colorName = "purple"; break;
            case 3: colorName = "red"; break;
            case 4: colorName = "cyan"; break;
            case 5: colorName = "yellow"; break;
            case 6: colorName = "brown"; break;
            case 7: colorName = "blue_gray"; break;
            case 8: colorName = "pink"; break;
            case 9: colorName = "black"; break;
            case 10: colorName = "teal"; break;
            case 11: colorName = "indigo"; break;
            default: colorName = "green";
        }
        return colorName;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles its own state before this listener runs. Calling selectColor then
        // checks the tapped box again even if the tap had just cleared it, so tapping the selected
        // color leaves it selected. Ids of other views are ignored.
        switch (v.getId()){
            case R.id.cbx_0: selectColor(0); break;
            case R.id.cbx_1: selectColor(1); break;
            case R.id.cbx_2: selectColor(2); break;
            case R.id.cbx_3: selectColor(3); break;
            case R.id.cbx_4: selectColor(4); break;
            case R.id.cbx_5: selectColor(5); break;
            case R.id.cbx_6: selectColor(6); break;
            case R.id.cbx_7: selectColor(7); break;
            case R.id.cbx_8: selectColor(8); break;
            case R.id.cbx_9: selectColor(9); break;
            case R.id.cbx_10: selectColor(10); break;
            case R.id.cbx_11: selectColor(11); break;

            default: break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after the content view is set, so every findViewById below must
        // come after this call.
        this.setContentView(R.layout.dialog_color_tag);

        titleView = (TextView) findViewById(R.id.tv_title);
        positiveButton = (Button) findViewById(R.id.btn_positive);
        negativeButton = (Button) findViewById(R.id.btn_negative);

        colorBoxes[0] = (CheckBox) findViewById(R.id.cbx_0);
        colorBoxes[1] = (CheckBox) findViewById(R.id.cbx_1);
        colorBoxes[2] = (CheckBox) findViewById(R.id.cbx_2);
        colorBoxes[3] = (CheckBox) findViewById(R.id.cbx_3);
        colorBoxes[4] = (CheckBox) findViewById(R.id.cbx_4);
        colorBoxes[5] = (CheckBox) findViewById(R.id.cbx_5);
        colorBoxes[6] = (CheckBox) findViewById(R.id.cbx_6);
        colorBoxes[7] = (CheckBox) findViewById(R.id.cbx_7);
        colorBoxes[8] = (CheckBox) findViewById(R.id.cbx_8);
        colorBoxes[9] = (CheckBox) findViewById(R.id.cbx_9);
        colorBoxes[10] = (CheckBox) findViewById(R.id.cbx_10);
        colorBoxes[11] = (CheckBox) findViewById(R.id.cbx_11);

        titleView.setText(titleRes);

        // Must follow the box lookups above, because selectColor touches every slot of colorBoxes.
        selectColor(selectedIndex);

        positiveButton.setText(positiveText);
        // ContextCompat.getColor turns the color resource id into a color value, so the builder
        // must be given a color resource and not a raw ARGB int.
        positiveButton.setTextColor(ContextCompat.getColor(context, positiveColor));
        negativeButton.setText(negativeText);
        negativeButton.setTextColor(ContextCompat.getColor(context, R.color.text_normal_gray));

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are called without a null check, so they must be set before the
                // dialog is shown. The dialog is not dismissed here.
                positiveListener.onClick(ColorTagDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(ColorTagDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        // Every box routes through this dialog's onClick, which maps the view id back to the box
        // index.
        colorBoxes[0].setOnClickListener(this);
        colorBoxes[1].setOnClickListener(this);
        colorBoxes[2].setOnClickListener(this);
        colorBoxes[3].setOnClickListener(this);
        colorBoxes[4].setOnClickListener(this);
        colorBoxes[5].setOnClickListener(this);
        colorBoxes[6].setOnClickListener(this);
        colorBoxes[7].setOnClickListener(this);
        colorBoxes[8].setOnClickListener(this);
        colorBoxes[9].setOnClickListener(this);
        colorBoxes[10].setOnClickListener(this);
        colorBoxes[11].setOnClickListener(this);

        // Applies the builder's animation style to the dialog window; it stays 0 unless
        // setWindowAnimation was called.
        this.getWindow().setWindowAnimations(windowAnimations);
    }

    /**
     * Holds settings until build(); ints left unset stay 0 and listeners stay null. Each build()
     * makes a new dialog that shares the same listener objects.
     */
    public static class Builder{

        private int theme;
        private int windowAnimations;
        private int titleRes;
        private int positiveText;
        private int positiveColor;
        private int negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private int selectedIndex;//0 green, 1 blue, 2 purple,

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

        /**
         * Converts the name to an index at once, so an unknown name is already stored as 0 (green)
         * here.
         */
        public Builder setColorName(String name){
            this.selectedIndex = ColorTagDialog.indexOfColor(name);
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

        public Builder setPositiveListener(OnClickListener listener){
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(OnClickListener listener){
            this.negativeListener = listener;
            return this;
        }

        public ColorTagDialog build(){
            return new ColorTagDialog(this);
        }
    }
}
