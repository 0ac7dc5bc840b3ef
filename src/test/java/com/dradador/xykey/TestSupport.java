package com.dradador.xykey;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests share: the app, a stored key, the open dialog and its buttons. */
public final class TestSupport {

    private TestSupport() {}

    public static AppNaxy app() {
        return (AppNaxy) RuntimeEnvironment.getApplication();
    }

    /** Stores a key as ActivityKeyAdd does: non-empty fields encrypted under pwd, level 1. */
    public static void storeKey(String pwd, String name, String account, String password, int category) throws Exception {
        KeyEntry key = new KeyEntry();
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
        dialog.findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();
    }
}
