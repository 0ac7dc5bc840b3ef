/*
 * Static helpers for the screen tests: they reach the Robolectric application and its store,
 * insert an encrypted key and start an activity. They also get the newest dialog and press its
 * positive button, lay out a RecyclerView to reach a row, move a NumberPicker so its listener
 * fires, search view trees and read the clipboard. The dialog helpers idle the main looper so
 * posted work has run before a dialog is read or a result is checked.
 */
package com.dradador.xykey;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

/** What the tests share: the app, a stored key, the open dialog and its buttons, list rows, the clipboard. */
public final class TestSupport {

    private TestSupport() {}

    public static AppNaxy app() {
        // The cast throws ClassCastException unless the configured application is AppNaxy.
        return (AppNaxy) RuntimeEnvironment.getApplication();
    }

    /** Stores a key as ActivityKeyAdd does: non-empty fields encrypted under pwd, level 1. */
    public static void storeKey(String pwd, String name, String account, String password, int category) throws Exception {
        KeyEntry key = new KeyEntry();
        // The name is always encrypted, even when empty; empty account or password stay "", as the
        // screens expect for absent fields.
        key.setName(CryptoUtil.encrypt(pwd, name));
        key.setAccount(account.isEmpty() ? "" : CryptoUtil.encrypt(pwd, account));
        key.setPassword(password.isEmpty() ? "" : CryptoUtil.encrypt(pwd, password));
        key.setPassword2("");
        key.setUrl("");
        key.setNote("");
        key.setCategory(category);
        key.setLevel(1);
        app().getStore().insertKey(key);
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Idles first so a dialog posted by the last click is shown. It returns the newest dialog even
     * after it was dismissed, which the tests rely on when checking that no new dialog opened.
     */
    public static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Types text into the open PasswordDialog and presses its positive button. */
    public static void answerPassword(String text) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_masterPassword)).setText(text);
        positive(dialog);
    }

    public static void positive(Dialog dialog) {
        // Idles after the click so dismissal, store updates and toasts have run before the caller
        // asserts.
        dialog.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the list out and returns the view of the row at position. */
    public static View row(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs. The fixed 1000x2000 layout then creates holders
        // only for the rows that fit, so a row outside that area has none and itemView throws
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves the picker as a user's scroll does, so its value-change listener fires. */
    public static void scrollPicker(NumberPicker picker, int value) throws Exception {
        // setValueInternal is a hidden NumberPicker method; passing true makes it notify the
        // value-change listener, which setValue does not.
        Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /** The first view of that type in the tree under view, or null. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String clip() {
        // Reads the text of the first item of the primary clip, where the copy actions put their
        // text.
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
