/*
 * Drives the key screens end to end inside Robolectric. Each test first gives the app its password
 * with app().setValue, then starts a screen. It types into the fields, clicks buttons and menu
 * items, and answers dialogs through the TestSupport helpers. Results are checked in three ways:
 * by reading the app's store and decrypting fields with CryptoUtil under the same password; by
 * inspecting the clipboard, toasts, result codes and finishing state; and by reading the rows of
 * the screen's RecyclerView. The level-0 tests seed entries in the older hex format and check how
 * the main list treats them.
 */
package com.dradador.xykey;

import static com.dradador.xykey.TestSupport.answerPassword;
import static com.dradador.xykey.TestSupport.app;
import static com.dradador.xykey.TestSupport.clip;
import static com.dradador.xykey.TestSupport.dialog;
import static com.dradador.xykey.TestSupport.find;
import static com.dradador.xykey.TestSupport.positive;
import static com.dradador.xykey.TestSupport.row;
import static com.dradador.xykey.TestSupport.scrollPicker;
import static com.dradador.xykey.TestSupport.start;
import static com.dradador.xykey.TestSupport.storeKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradador.xykey.activity.ActivityGenerate;
import com.dradador.xykey.activity.ActivityKeyAdd;
import com.dradador.xykey.activity.ActivityKeyEdit;
import com.dradador.xykey.activity.ActivityKeyView;
import com.dradador.xykey.activity.ActivityMain;
import com.dradador.xykey.activity.ActivitySearch;
import com.dradador.xykey.adapter.KeyAdapter;
import com.dradador.xykey.adapter.KeyCardAdapter;
import com.dradador.xykey.adapter.KeyDetailAdapter;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/** Adding, generating, viewing, editing, re-encrypting and searching keys, and old entries. */
@RunWith(RobolectricTestRunner.class)
public class KeyScreensTest {

    /**
     * Plain values in stored field order (name, account, password, password2, url, note); store()
     * and the checks on the view and edit screens index into it the same way.
     */
    private static final String[] FIELDS = {"Mail", "bob", "s3cret", "pin2", "http://m.example", "memo"};

    @Test
    public void addStoresEncryptedEntryUnderChosenCategory() throws Exception {
        app().setValue("pw");
        ActivityKeyAdd add = start(ActivityKeyAdd.class);
        // The surrounding spaces are typed on purpose: the stored name must decrypt to the trimmed
        // "Mail".
        type(add, R.id.edt_keyName, "  Mail ");
        type(add, R.id.edt_keyAccount, "bob");
        type(add, R.id.edt_keyPassword, "s3cret");
        shadowOf(add).setCurrentFocus(add.findViewById(R.id.edt_keyName));

        add.findViewById(R.id.btn_categorySet).performClick();
        Dialog picker = dialog();
        // Moves the picker to category 3; the toolbar's background then takes that category's
        // colour, and the label ends with the chosen number.
        scrollPicker((NumberPicker) picker.findViewById(R.id.pickerview), 3);
        positive(picker);
        assertEquals(ContextCompat.getColor(add, R.color.PURE_RED_500),
                ((ColorDrawable) add.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue(text(add, R.id.tv_category).endsWith(": 3"));

        // The action button opens a confirmation dialog, and its positive button performs the
        // save.
        add.findViewById(R.id.rlyt_btnAction).performClick();
        positive(dialog());

        List<KeyEntry> keys = app().getStore().listKeys();
        assertEquals(1, keys.size());
        KeyEntry k = keys.get(0);
        assertEquals("Mail", CryptoUtil.decrypt("pw", k.getName()));
        assertEquals("bob", CryptoUtil.decrypt("pw", k.getAccount()));
        assertEquals("s3cret", CryptoUtil.decrypt("pw", k.getPassword()));
        assertNotEquals("s3cret", k.getPassword());
        // Untouched optional fields are stored as plain empty strings rather than ciphertext, so
        // their concatenation is empty.
        assertEquals("", k.getPassword2() + k.getUrl() + k.getNote());
        assertEquals(1, k.getLevel());
        assertEquals(3, k.getCategory());
        // Result code 1 and a finishing screen are how every successful save in these tests ends.
        assertEquals(1, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }

    @Test
    public void blankNameIsRefusedOnAddAndEdit() throws Exception {
        app().setValue("pw");
        ActivityKeyAdd add = start(ActivityKeyAdd.class);
        // Whitespace alone counts as blank: the field shows the error, no confirmation dialog
        // opens and nothing is stored.
        type(add, R.id.edt_keyName, "   ");
        type(add, R.id.edt_keyAccount, "bob");
        add.findViewById(R.id.rlyt_btnAction).performClick();
        assertEquals(add.getString(R.string.err_key_name_none),
                ((EditText) add.findViewById(R.id.edt_keyName)).getError().toString());
        assertNull(dialog());
        assertTrue(app().getStore().listKeys().isEmpty());

        int id = store("pw", FIELDS, 0);
        String stored = app().getStore().loadKey(id).getName();
        ActivityKeyEdit edit = openWithKey(ActivityKeyEdit.class, id);
        // On the edit screen an emptied name is refused the same way, and the stored ciphertext
        // stays unchanged.
        type(edit, R.id.edt_keyName, "");
        edit.findViewById(R.id.rlyt_btnAction).performClick();
        assertEquals(edit.getString(R.string.err_key_name_none),
                ((EditText) edit.findViewById(R.id.edt_keyName)).getError().toString());
        assertNull(dialog());
        assertEquals(stored, app().getStore().loadKey(id).getName());
        // Re-encrypting under another password is refused too while the name is blank: the entry
        // is unchanged and the screen stays open.
        shadowOf(edit).clickMenuItem(R.id.action_reencrypt);
        answerPassword("other");
        assertEquals(stored, app().getStore().loadKey(id).getName());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void generatorReturnsPasswordOfChosenTypeAndLengthIntoAddScreen() {
        app().setValue("pw");
        ActivityKeyAdd add = start(ActivityKeyAdd.class);
        add.findViewById(R.id.btn_generatePassword).performClick();
        // The first button asks the generator for column 0, the second for column 1 with request
        // code 2; the column tells the add screen which field to fill when the result comes back.
        IntentForResult first = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(0, first.intent.getIntExtra("column", -1));
        add.findViewById(R.id.btn_generatePassword2).performClick();
        IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ActivityGenerate.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("column", -1));

        ActivityGenerate gen = Robolectric.buildActivity(ActivityGenerate.class, started.intent).setup().get();
        NumberPicker typePicker = gen.findViewById(R.id.picker_type);
        NumberPicker lengthPicker = gen.findViewById(R.id.picker_length);
        String[] alphabets = {"[0-9]", "[a-zA-Z]", "[a-zA-Z0-9]", "[a-zA-Z0-9!@#$%^&*()\\-_=+\\[\\]{};:,.?/~]"};
        int[] lengths = {6, 9, 17, 24};
        // Picker values start at 1 while the displayed names and these arrays start at 0, so value
        // t + 1 selects type t; for example, t = 2 must produce 17 characters matching
        // [a-zA-Z0-9].
        for (int t = 0; t < 4; t++) {
            typePicker.setValue(t + 1);
            lengthPicker.setValue(lengths[t]);
            gen.findViewById(R.id.rlyt_btnGenerate).performClick();
            String pwd = text(gen, R.id.edt_password);
            // The failure message carries the type's displayed name and the password, to show
            // which alphabet broke.
            assertTrue(typePicker.getDisplayedValues()[t] + ": " + pwd,
                    pwd.matches(alphabets[t] + "{" + lengths[t] + "}"));
        }
        // The password used is the last one generated, the fourth type at length 24.
        String password = text(gen, R.id.edt_password);

        // Using the password also copies it to the clipboard, and the result carries it back with
        // the column it was asked for.
        gen.findViewById(R.id.rlyt_btnUse).performClick();
        assertEquals(password, clip());
        assertEquals(1, shadowOf(gen).getResultCode());
        Intent result = shadowOf(gen).getResultIntent();
        assertEquals(password, result.getStringExtra("password"));
        assertEquals(1, result.getIntExtra("column", -1));
        assertTrue(gen.isFinishing());

        // Results fed back in either order fill only the field named by their column: 1 is
        // password2, 0 is password.
        shadowOf(add).receiveResult(started.intent, 1, result);
        assertEquals(password, text(add, R.id.edt_keyPassword2));
        assertEquals("", text(add, R.id.edt_keyPassword));
        shadowOf(add).receiveResult(first.intent, 1, new Intent().putExtra("password", "abc").putExtra("column", 0));
        assertEquals("abc", text(add, R.id.edt_keyPassword));
        assertEquals(password, text(add, R.id.edt_keyPassword2));
    }

    @Test
    public void keyViewShowsCopiesEditsAndDeletes() throws Exception {
        app().setValue("pw");
        int id = store("pw", FIELDS, 1);
        ActivityKeyView view = openWithKey(ActivityKeyView.class, id);
        RecyclerView rv = rows(view);
        // The detail list has one row per field, and each row shows the decrypted value.
        assertEquals(6, ((KeyDetailAdapter) rv.getAdapter()).getFieldCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(FIELDS[i], ((TextView) row(rv, i).findViewById(R.id.tv_content)).getText().toString());
        }
        // Tapping the password row, index 2, copies its plain text and shows the copy toast.
        row(rv, 2).findViewById(R.id.item_rippleContent).performClick();
        assertEquals("s3cret", clip());
        assertEquals(view.getString(R.string.toast_copy), ShadowToast.getTextOfLatestToast());

        shadowOf(view).clickMenuItem(R.id.action_edit);
        IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(ActivityKeyEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(id, edit.intent.getIntExtra("keyID", -1));
        // The edit screen itself is not run. Its save is imitated by updating the store, so the
        // view must reload from the store when the result arrives.
        KeyEntry k = app().getStore().loadKey(id);
        k.setName(CryptoUtil.encrypt("pw", "Mail2"));
        app().getStore().updateKey(k);
        shadowOf(view).receiveResult(edit.intent, 1, new Intent());
        rv = rows(view);
        assertEquals("Mail2", ((TextView) row(rv, 0).findViewById(R.id.tv_content)).getText().toString());
        // The view passes the change on to its own caller with result code 1.
        assertEquals(1, shadowOf(view).getResultCode());

        // Deleting goes through a confirmation dialog, removes the entry and closes the screen.
        shadowOf(view).clickMenuItem(R.id.action_delete);
        positive(dialog());
        assertTrue(app().getStore().listKeys().isEmpty());
        assertEquals(1, shadowOf(view).getResultCode());
        assertTrue(view.isFinishing());
    }

    @Test
    public void editDecryptsAndSavesReencryptedChanges() throws Exception {
        app().setValue("pw");
        int id = store("pw", FIELDS, 1);
        ActivityKeyEdit edit = openWithKey(ActivityKeyEdit.class, id);
        int[] ids = {R.id.edt_keyName, R.id.edt_keyAccount, R.id.edt_keyPassword,
                R.id.edt_keyPassword2, R.id.edt_keyURL, R.id.edt_keyNote};
        for (int i = 0; i < 6; i++) {
            assertEquals(FIELDS[i], text(edit, ids[i]));
        }
        type(edit, R.id.edt_keyName, "Mail2");
        // Spaces around the new password are trimmed on save, and the emptied note is stored as a
        // plain empty string.
        type(edit, R.id.edt_keyPassword, " n3w ");
        type(edit, R.id.edt_keyNote, "");
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.edt_keyName));
        edit.findViewById(R.id.rlyt_btnAction).performClick();
        positive(dialog());

        KeyEntry k = app().getStore().loadKey(id);
        assertEquals("Mail2", CryptoUtil.decrypt("pw", k.getName()));
        assertEquals("bob", CryptoUtil.decrypt("pw", k.getAccount()));
        assertEquals("n3w", CryptoUtil.decrypt("pw", k.getPassword()));
        assertEquals("", k.getNote());
        // Category and level are kept from the stored entry.
        assertEquals(1, k.getCategory());
        assertEquals(1, k.getLevel());
        assertEquals(1, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // A second entry sealed under a different password; listKeys returns it at index 1, after
        // the first.
        storeKey("other", "Alien", "a", "b", 2);
        KeyEntry alien = app().getStore().listKeys().get(1);
        // With pw as the app's password this entry's fields don't decrypt, so the edit screen
        // closes at once and shows the master-password toast.
        ActivityKeyEdit refused = openWithKey(ActivityKeyEdit.class, alien.getKeyId());
        assertTrue(refused.isFinishing());
        assertEquals(edit.getString(R.string.toast_err_master_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reencryptStoresEntryUnderTypedPasswordOnly() throws Exception {
        app().setValue("pw");
        int id = store("pw", FIELDS, 0);
        String before = app().getStore().loadKey(id).getPassword();
        ActivityKeyEdit edit = openWithKey(ActivityKeyEdit.class, id);
        type(edit, R.id.edt_keyAccount, "carol");

        shadowOf(edit).clickMenuItem(R.id.action_reencrypt);
        // A blank password leaves the dialog open with an error on its field and writes nothing.
        answerPassword("  ");
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertTrue(pwd.isShowing());
        assertEquals(edit.getString(R.string.err_master_password_none),
                ((EditText) pwd.findViewById(R.id.edit_masterPassword)).getError().toString());
        assertEquals(before, app().getStore().loadKey(id).getPassword());

        // Re-encrypting saves what is on screen, including the account change to carol that was
        // never saved.
        answerPassword("other");
        KeyEntry k = app().getStore().loadKey(id);
        String[] stored = {k.getName(), k.getAccount(), k.getPassword(), k.getPassword2(), k.getUrl(), k.getNote()};
        String[] typed = FIELDS.clone();
        typed[1] = "carol";
        for (int i = 0; i < 6; i++) {
            assertEquals(typed[i], CryptoUtil.decrypt("other", stored[i]));
            // Under pw each stored field now either fails to decrypt or gives other text.
            assertNotEquals(typed[i], tryDecrypt("pw", stored[i]));
        }
        assertEquals(1, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void searchOpensAndCopiesTheMatchedKey() throws Exception {
        app().setValue("pw");
        storeKey("pw", "Bank", "alice", "b4nk", 2);
        storeKey("pw", "Mail", "bob", "s3cret", 1);
        ActivitySearch search = start(ActivitySearch.class);
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        assertEquals(0, rv.getAdapter().getItemCount());

        // Matching runs on the name and account joined and ignores case: "mailbob" contains "ilb"
        // while "bankalice" does not.
        type(search, R.id.editString, "ILB");
        rv = rows(search);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Mail", ((TextView) row(rv, 0).findViewById(R.id.tv_keyName)).getText().toString());

        // Opening a result starts the view screen with that entry's id.
        row(rv, 0).findViewById(R.id.item_rippleContent).performClick();
        IntentForResult open = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ActivityKeyView.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(idOf("Mail"), open.intent.getIntExtra("keyID", -1));

        row(rv, 0).findViewById(R.id.rlyt_btnCopy).performClick();
        // The copy button opens a sheet listing fields, and the item at position 1 copies the
        // password.
        AdapterView<?> sheet = find(dialog().getWindow().getDecorView(), AdapterView.class);
        sheet.performItemClick(null, 1, sheet.getItemIdAtPosition(1));
        assertEquals("s3cret", clip());
        assertEquals(search.getString(R.string.toast_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchMatchesLiterallyIgnoringCase() throws Exception {
        app().setValue("pw");
        storeKey("pw", "xa.by", "", "p", 0);
        storeKey("pw", "axb", "", "p", 0);
        storeKey("pw", "Shop", "Carol", "p", 3);
        ActivitySearch search = start(ActivitySearch.class);

        // The query is matched as literal text: "a.b" is found in "xa.by" but not in "axb", which
        // a pattern would also match.
        assertEquals(Collections.singletonList("xa.by"), shown(search, "A.B"));
        // "pcar" spans the end of the name and the start of the account in "shopcarol".
        assertEquals(Collections.singletonList("Shop"), shown(search, "pcar"));
        // Surrounding spaces are trimmed before matching.
        assertEquals(Collections.singletonList("Shop"), shown(search, "  sHoP "));
        // A lone "(" finds nothing instead of failing, as it would if it were treated as a
        // pattern.
        assertTrue(shown(search, "(").isEmpty());
    }

    @Test
    public void levelZeroEntryIsShownAsStoredAndStaysLevelZero() throws Exception {
        // Hex text of sixteen ASCII bytes, stored as every field of a level-0 entry; the test
        // expects it to be shown unchanged and the row to stay unmigrated.
        String hex = CryptoUtil.bytesToHex("0123456789abcdef".getBytes());
        KeyEntry old = new KeyEntry();
        old.setName(hex);
        old.setAccount(hex);
        old.setPassword(hex);
        old.setPassword2("");
        old.setUrl(hex);
        old.setNote(hex);
        old.setCategory(0);
        old.setLevel(0);
        app().getStore().insertKey(old);
        app().setValue("pw");

        ActivityMain main = start(ActivityMain.class);
        RecyclerView rv = rows(main);
        assertEquals(hex, ((TextView) row(rv, 0).findViewById(R.id.tv_keyName)).getText().toString());

        // The card adapter, built with null listeners and bound by hand at position 0, must show
        // the same raw text.
        KeyCardAdapter cards = new KeyCardAdapter(main, app().getStore(), null, null);
        cards.setKeys(app().getStore().listKeys(), "pw", Collections.singletonList(0));
        RecyclerView.ViewHolder vh = cards.createViewHolder(rv, 0);
        cards.bindViewHolder(vh, 0);
        assertEquals(hex, ((TextView) vh.itemView.findViewById(R.id.tv_keyName)).getText().toString());

        KeyEntry k = app().getStore().listKeys().get(0);
        assertEquals(0, k.getLevel());
        assertEquals(hex, k.getName());
    }

    @Test
    public void levelZeroEntryMigratesToLevelOneAndKeepsShowingItsName() throws Exception {
        // The platform's old "Crypto" SHA1PRNG, which decryptHex asks for, stood in by the JDK's.
        Security.addProvider(new Provider("Crypto", "1", "test") {{
            put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
        }});
        try {
            KeyEntry old = new KeyEntry();
            // Every field is written in the level-0 format that hexEncrypt makes, all under pw.
            old.setName(hexEncrypt("pw", "Mail"));
            old.setAccount(hexEncrypt("pw", "bob"));
            old.setPassword(hexEncrypt("pw", "s3cret"));
            old.setPassword2(hexEncrypt("pw", "s3cret"));
            old.setUrl(hexEncrypt("pw", "Mail"));
            old.setNote(hexEncrypt("pw", "memo"));
            old.setCategory(0);
            old.setLevel(0);
            app().getStore().insertKey(old);
            app().setValue("pw");

            // Starting the main list migrates the entry: it shows the plain name, and the stored
            // row becomes level 1 with fields that CryptoUtil.decrypt reads.
            RecyclerView rv = rows(start(ActivityMain.class));
            TextView name = row(rv, 0).findViewById(R.id.tv_keyName);
            assertEquals("Mail", name.getText().toString());
            KeyEntry k = app().getStore().listKeys().get(0);
            assertEquals(1, k.getLevel());
            assertEquals("Mail", CryptoUtil.decrypt("pw", k.getName()));
            assertEquals("memo", CryptoUtil.decrypt("pw", k.getNote()));
            assertEquals("s3cret", CryptoUtil.decrypt("pw", k.getPassword2()));
            // The adapter's copy of the password is plain text as well.
            assertEquals("s3cret", ((KeyAdapter) rv.getAdapter()).getPassword(0));

            // Rebinding the first row checks that the adapter now holds the migrated entry and
            // still shows its name.
            rv.getAdapter().bindViewHolder(rv.findViewHolderForAdapterPosition(0), 0);
            assertEquals("Mail", name.getText().toString());
        } finally {
            // Removed again so the added provider is not seen by later tests in the same JVM.
            Security.removeProvider("Crypto");
        }
    }

    // --- helpers ---

    /** A level-0 field: AES under the key that the "Crypto" SHA1PRNG seeded with pwd makes, in hex. */
    private static String hexEncrypt(String pwd, String text) throws Exception {
        // Calling setSeed before any output makes this SHA1PRNG deterministic, so the same pwd
        // always yields the same 128-bit AES key.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        random.setSeed(pwd.getBytes());
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, random);
        // ECB with PKCS5 padding; CryptoUtil.bytesToHex then turns the ciphertext bytes into hex.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, generator.generateKey());
        return CryptoUtil.bytesToHex(cipher.doFinal(text.getBytes()));
    }

    /** Stores the six fields (empty ones as "") encrypted under pwd, level 1; returns the id. */
    private static int store(String pwd, String[] f, int category) throws Exception {
        KeyEntry k = new KeyEntry();
        k.setName(CryptoUtil.encrypt(pwd, f[0]));
        k.setAccount(CryptoUtil.encrypt(pwd, f[1]));
        k.setPassword(CryptoUtil.encrypt(pwd, f[2]));
        k.setPassword2(CryptoUtil.encrypt(pwd, f[3]));
        k.setUrl(CryptoUtil.encrypt(pwd, f[4]));
        k.setNote(CryptoUtil.encrypt(pwd, f[5]));
        k.setCategory(category);
        k.setLevel(1);
        app().getStore().insertKey(k);
        // idOf finds the entry by decrypting names under pw, so this lookup only finds entries
        // stored with pwd set to pw.
        return idOf(f[0]);
    }

    private static int idOf(String name) throws Exception {
        for (KeyEntry k : app().getStore().listKeys()) {
            // Entries under other passwords fail to decrypt or give other text and are skipped;
            // the first match wins.
            if (name.equals(tryDecrypt("pw", k.getName()))) {
                return k.getKeyId();
            }
        }
        // No match fails the test.
        throw new AssertionError("no key " + name);
    }

    /**
     * A wrong password may throw or yield other text; a throw becomes null so that callers can
     * simply compare.
     */
    private static String tryDecrypt(String pwd, String s) {
        try {
            return CryptoUtil.decrypt(pwd, s);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T extends Activity> T openWithKey(Class<T> cls, int id) {
        // setup runs the screen through its full start-up lifecycle with the entry's id in the
        // keyID extra.
        return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("keyID", id)).setup().get();
    }

    /**
     * setText notifies the field's text watchers, so screens that react to typing, such as search,
     * update at once.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * Returns the names of all rows shown after typing the query, in list order.
     */
    private static List<String> shown(ActivitySearch search, String query) {
        type(search, R.id.editString, query);
        RecyclerView rv = rows(search);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.tv_keyName)).getText().toString());
        }
        return names;
    }
}
