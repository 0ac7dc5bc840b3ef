/*
 * Starts the settings-related activities with Robolectric and drives them through clicks, dialogs
 * and menu items. It then checks the store, the held master password, toasts, the clipboard,
 * started intents and activity results. Tests share state through the application: app().setValue
 * sets the password that the screens treat as unlocked, and storeKey and the store methods seed
 * data before an activity starts. Stored names and fields are ciphertext, so assertions decrypt
 * them with CryptoUtil under the expected password. The private helpers read view text, build the
 * export line format, search a view tree for a text and check the copy and send buttons shared by
 * export and backup.
 */
package com.dradador.xykey;

import static com.dradador.xykey.TestSupport.answerPassword;
import static com.dradador.xykey.TestSupport.app;
import static com.dradador.xykey.TestSupport.clip;
import static com.dradador.xykey.TestSupport.dialog;
import static com.dradador.xykey.TestSupport.positive;
import static com.dradador.xykey.TestSupport.row;
import static com.dradador.xykey.TestSupport.start;
import static com.dradador.xykey.TestSupport.storeKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dradador.xykey.activity.ActivityAboutLicense;
import com.dradador.xykey.activity.ActivityAboutThanks;
import com.dradador.xykey.activity.ActivityBackup;
import com.dradador.xykey.activity.ActivityCategory;
import com.dradador.xykey.activity.ActivityExport;
import com.dradador.xykey.activity.ActivityFingerprint;
import com.dradador.xykey.activity.ActivityGuide;
import com.dradador.xykey.activity.ActivitySafeQuestion;
import com.dradador.xykey.activity.ActivitySettings;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.model.SafeRecord;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The settings screens, backup and the static screens, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Unlocked, tapping a category row prompts for a name and stores it encrypted under the held
     * password, and the colour button stores a colour name. Locked, both taps only toast.
     */
    @Test
    public void categoryRenameAndColourNeedTheMasterPassword() throws Exception {
        app().setValue("pw");
        ActivityCategory activity = start(ActivityCategory.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        row(list, 0).findViewById(R.id.item_rippleContent).performClick();
        // The rename prompt uses the edit_masterPassword field and positive button, so
        // answerPassword types the new name.
        answerPassword("Work");
        String stored = app().getStore().listCategories().get(0).getName();
        // The stored name differs from the typed text and decrypts under "pw", so names are
        // encrypted with the held master password.
        assertNotEquals("Work", stored);
        assertEquals("Work", CryptoUtil.decrypt("pw", stored));
        assertEquals("Work", ((TextView) row(list, 0).findViewById(R.id.tv_categoryName)).getText().toString());

        row(list, 0).findViewById(R.id.btn_categoryColor).performClick();
        Dialog colours = dialog();
        // Checkbox cbx_3 gives "red"; confirming also sets result code 1 on the activity.
        colours.findViewById(R.id.cbx_3).performClick();
        positive(colours);
        assertEquals("red", app().getStore().listCategories().get(0).getColor());
        assertEquals(1, shadowOf(activity).getResultCode());

        // After clearValue the screen is locked. Both taps on row 1 toast, two toasts in the whole
        // test, so the unlocked steps showed none. They open no dialog (the colour dialog is still
        // the latest) and row 1 keeps "blue".
        app().clearValue();
        row(list, 1).findViewById(R.id.item_rippleContent).performClick();
        row(list, 1).findViewById(R.id.btn_categoryColor).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.err_master_password_must), ShadowToast.getTextOfLatestToast());
        assertSame(colours, dialog());
        assertEquals("blue", app().getStore().listCategories().get(1).getColor());
    }

    @Test
    public void fingerprintAddsShowsAndDeletesTheMasterRecord() throws Exception {
        // The feature flag, detected hardware and one enrolled fingerprint are all faked so the
        // screen's fingerprint path is available.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        app().setValue("secret");
        ActivityFingerprint activity = start(ActivityFingerprint.class);
        TextView shown = activity.findViewById(R.id.tv_masterPassword);
        View button = activity.findViewById(R.id.rlyt_btnSet);

        button.performClick();
        answerPassword("secret");
        SafeRecord record = app().getStore().loadMaster();
        // The record's question is a 16-character key and its result is the password encrypted
        // under that key, so the record can be read back without the master password.
        assertEquals(16, record.getQuestion().length());
        assertEquals("secret", CryptoUtil.decrypt(record.getQuestion(), record.getResult()));
        // Before a fingerprint is given, the screen shows only the ciphertext.
        assertEquals(record.getResult(), shown.getText().toString());

        // A successful fingerprint triggers the screen's callback; after idling, the plain
        // password is shown.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertEquals("secret", shown.getText().toString());

        // With a record present the button asks again; a wrong answer only toasts and keeps the
        // record.
        button.performClick();
        answerPassword("wrong");
        assertEquals(activity.getString(R.string.toast_err_master_password), ShadowToast.getTextOfLatestToast());
        assertTrue(app().getStore().hasMaster());

        // The right answer with a record present deletes it, and the label goes back to the
        // master_password string.
        button.performClick();
        answerPassword("secret");
        assertFalse(app().getStore().hasMaster());
        assertEquals(activity.getString(R.string.master_password), shown.getText().toString());
    }

    @Test
    public void safeQuestionsAreAddedShownAndDeleted() {
        ActivitySettings settings = start(ActivitySettings.class);
        settings.findViewById(R.id.btn_safeQuestion).performClick();
        // Robolectric does not launch started activities, so the test builds ActivitySafeQuestion
        // from the captured intent.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivitySafeQuestion.class.getName(), started.getComponent().getClassName());
        ActivitySafeQuestion activity = Robolectric.buildActivity(ActivitySafeQuestion.class, started).setup().get();
        EditText question = activity.findViewById(R.id.edt_question);
        EditText answer = activity.findViewById(R.id.edt_answer);
        View add = activity.findViewById(R.id.rlyt_btnAdd);

        // An answer alone is refused: only the question field gets an error and nothing is stored.
        answer.setText("Rex");
        add.performClick();
        assertEquals(activity.getString(R.string.err_question_none), question.getError().toString());
        assertNull(answer.getError());
        assertTrue(app().getStore().listSafes().isEmpty());

        // Surrounding spaces are trimmed. Question and answer are stored as plain text with level
        // 1, and the question field is cleared afterwards.
        question.setText(" First pet? ");
        add.performClick();
        List<SafeEntry> safes = app().getStore().listSafes();
        assertEquals(1, safes.size());
        assertEquals("First pet?", safes.get(0).getQuestion());
        assertEquals("Rex", safes.get(0).getResult());
        assertEquals(1, safes.get(0).getLevel());
        assertEquals("", question.getText().toString());

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("First pet?", ((TextView) row(list, 0).findViewById(R.id.tv_question)).getText().toString());
        // Tapping a row opens a dialog titled key_answer showing the answer; positive closes it.
        row(list, 0).findViewById(R.id.item_rippleContent).performClick();
        Dialog shown = dialog();
        assertEquals(activity.getString(R.string.key_answer), text(shown, R.id.tv_title));
        assertEquals("Rex", text(shown, R.id.dialog_content));
        positive(shown);

        // Delete asks for confirmation; after positive both the store and the adapter are empty.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        positive(dialog());
        assertTrue(app().getStore().listSafes().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void exportShowsEveryKeyDecryptedAndCopiesAndSendsIt() throws Exception {
        app().setValue("pw");
        storeKey("pw", "Mail", "me@example.com", "s3cret", 0);
        storeKey("pw", "Bank", "", "1234", 1);
        // Export reads the held password and decrypts every key.
        ActivityExport activity = start(ActivityExport.class);

        // Each key gives one label line per non-empty field (name, account, password) and then a
        // blank line; Bank has no account, so it has no account line.
        String expected = label(activity, R.string.key_name, "Mail") + label(activity, R.string.key_account, "me@example.com")
                + label(activity, R.string.key_password, "s3cret") + "\n"
                + label(activity, R.string.key_name, "Bank") + label(activity, R.string.key_password, "1234") + "\n";
        assertEquals(expected, text(activity, R.id.txt_jsonKey));
        assertCopiedAndSent(activity, expected);
    }

    @Test
    public void changeMasterPasswordReEncryptsKeysAndCategoryNames() throws Exception {
        // Locked, the change button only toasts. Unlocked, it refuses blank input, then
        // re-encrypts under the new password the keys and category names that decrypt under the
        // old one.
        ActivitySettings activity = start(ActivitySettings.class);
        View change = activity.findViewById(R.id.btn_changeMasterPassword);
        change.performClick();
        assertEquals(activity.getString(R.string.err_master_password_must), ShadowToast.getTextOfLatestToast());

        app().setValue("old");
        storeKey("old", "Mail", "me", "p1", 0);
        // A key encrypted under another password comes through unchanged and stays at index 1, so
        // keys that fail to decrypt under "old" are skipped, not dropped.
        storeKey("other", "Alien", "a", "b", 0);
        KeyEntry alien = app().getStore().listKeys().get(1);
        // Category 0 gets an encrypted name; category 1 keeps its empty name, which must still be
        // empty afterwards.
        Category work = app().getStore().listCategories().get(0);
        work.setName(CryptoUtil.encrypt("old", "Work"));
        app().getStore().updateCategory(work);

        change.performClick();
        answerPassword("  ");
        Dialog input = dialog();
        assertTrue(input.isShowing());
        assertEquals(activity.getString(R.string.err_master_password_none),
                ((EditText) input.findViewById(R.id.edit_masterPassword)).getError().toString());
        assertEquals("old", app().getValue());

        answerPassword("new");
        KeyEntry mail = app().getStore().listKeys().get(0);
        assertEquals("Mail", CryptoUtil.decrypt("new", mail.getName()));
        assertEquals("me", CryptoUtil.decrypt("new", mail.getAccount()));
        assertEquals("p1", CryptoUtil.decrypt("new", mail.getPassword()));
        // Empty fields stay empty instead of being encrypted.
        assertEquals("", mail.getPassword2());
        KeyEntry after = app().getStore().listKeys().get(1);
        assertEquals(alien.getName(), after.getName());
        assertEquals(alien.getPassword(), after.getPassword());
        List<Category> categories = app().getStore().listCategories();
        assertEquals("Work", CryptoUtil.decrypt("new", categories.get(0).getName()));
        assertEquals("", categories.get(1).getName());
        // The application now holds "new", and the screen finishes with result code 1.
        assertEquals("new", app().getValue());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearDataLeavesNoKeysAndTheTwelveDefaultCategories() throws Exception {
        app().setValue("pw");
        storeKey("pw", "Mail", "me", "p1", 0);
        Category work = app().getStore().listCategories().get(0);
        work.setName(CryptoUtil.encrypt("pw", "Work"));
        app().getStore().updateCategory(work);
        ActivitySettings activity = start(ActivitySettings.class);

        // After the confirm dialog, every key is gone and the twelve categories all have empty
        // names, so the encrypted "Work" is reset too; the screen finishes with result code 1.
        activity.findViewById(R.id.btn_clearData).performClick();
        positive(dialog());
        assertTrue(app().getStore().listKeys().isEmpty());
        List<Category> categories = app().getStore().listCategories();
        assertEquals(12, categories.size());
        for (Category category : categories) {
            assertEquals("", category.getName());
        }
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backupShowsTheJsonWithItsLengthAndCopiesAndSendsIt() throws Exception {
        // No password is held in this test: the backup shows stored values without decrypting
        // them.
        storeKey("pw", "Mail", "me", "p1", 2);
        SafeEntry safe = new SafeEntry();
        safe.setQuestion("q");
        safe.setResult("a");
        safe.setLevel(1);
        app().getStore().insertSafe(safe);
        ActivityBackup activity = start(ActivityBackup.class);

        String shown = text(activity, R.id.txt_jsonKey);
        JSONObject json = new JSONObject(shown);
        assertEquals(5, json.getInt("version"));
        assertEquals(1, json.getJSONArray("key_data").length());
        // A key's name in key_data is the same ciphertext as in the store, while safe answers
        // appear as stored in plain text.
        assertEquals(app().getStore().listKeys().get(0).getName(),
                json.getJSONArray("key_data").getJSONObject(0).getString("name"));
        assertEquals(2, json.getJSONArray("key_data").getJSONObject(0).getInt("category"));
        assertEquals(12, json.getJSONArray("category_data").length());
        assertEquals("a", json.getJSONArray("safe_data").getJSONObject(0).getString("result"));
        // The count label is the tips_count string followed by the JSON's character count.
        assertEquals(activity.getString(R.string.tips_count) + shown.length(), text(activity, R.id.txt_chatCount));
        assertCopiedAndSent(activity, shown);
    }

    @Test
    public void guideLicenceAndThanksShowTheirTextAndGoBack() {
        List<Class<? extends Activity>> screens = Arrays.asList(
                ActivityGuide.class, ActivityAboutLicense.class, ActivityAboutThanks.class);
        // Each screen must hold a TextView whose whole text equals its resource string, and the
        // home menu item finishes it.
        int[] texts = {R.string.text_guide, R.string.text_license, R.string.text_thanks};
        for (int i = 0; i < texts.length; i++) {
            Activity activity = start(screens.get(i));
            assertTrue(screens.get(i).getSimpleName(),
                    shows(activity.getWindow().getDecorView(), activity.getText(texts[i]).toString()));
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Builds one export line: the label, a colon, two spaces, the value and a newline.
     */
    private static String label(Activity activity, int res, String value) {
        return activity.getString(res) + ":  " + value + "\n";
    }

    /**
     * A depth-first search for a TextView (EditText and Button included, as subclasses) whose
     * whole text equals text; partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Copy puts the text on the clipboard with a toast; send starts ACTION_SEND with it. */
    private static void assertCopiedAndSent(Activity activity, String text) {
        activity.findViewById(R.id.rlyt_btnCopy).performClick();
        assertEquals(text, clip());
        assertEquals(activity.getString(R.string.toast_copy), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rlyt_btnSend).performClick();
        // The action and EXTRA_TEXT are read straight from the started intent, so send must start
        // ACTION_SEND itself, not a chooser wrapping it.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(text, sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
