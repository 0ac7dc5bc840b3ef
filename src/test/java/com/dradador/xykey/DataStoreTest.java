/*
 * Exercises AppDataStore and CryptoUtil directly, without screens, against the database file the
 * app uses. The cipher test checks a round trip and that a wrong password does not recover the
 * text. The store tests check three things: the master row is replaced rather than added,
 * resetTables leaves only the twelve default categories, and files written at older schema
 * versions open upgraded with their key intact. Helpers read the file through separate
 * SQLiteDatabase connections, so the assertions see what was really written.
 */
package com.dradador.xykey;

import static com.dradador.xykey.TestSupport.app;
import static com.dradador.xykey.TestSupport.storeKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.dradador.xykey.database.AppDataStore;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.model.SafeRecord;
import com.dradador.xykey.tool.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The rules under the screens: the cipher, the master row, resetting and upgrading the file. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private static final String FILE = "com_dradador_xykey.db";
    /**
     * Expected colour name of each default category, indexed by category id 0 to 11.
     */
    private static final String[] COLOURS = {"green", "blue", "purple", "red", "cyan", "yellow",
            "brown", "blue_gray", "pink", "black", "teal", "indigo"};

    @Test
    public void encryptRoundTripsAndAWrongKeyDoesNotRecoverTheText() throws Exception {
        // The non-ASCII characters and a length past one base64 line check that both survive and
        // that no line break ends up in the sealed text.
        String plain = "pässwörd 密码 and a line long enough to need more than one base64 line";
        String sealed = CryptoUtil.encrypt("pw", plain);
        assertNotEquals(plain, sealed);
        assertFalse(sealed.contains("\n"));
        assertEquals(plain, CryptoUtil.decrypt("pw", sealed));
        // A wrong password may either throw or return other text; both count as not recovering it,
        // so a throw becomes null.
        String opened;
        try {
            opened = CryptoUtil.decrypt("wrong", sealed);
        } catch (Exception expected) {
            opened = null;
        }
        assertNotEquals(plain, opened);
    }

    @Test
    public void saveMasterKeepsOneRowAndResetTablesLeavesOnlyTheDefaults() throws Exception {
        AppDataStore store = app().getStore();
        store.saveMaster(master("seed-one", "one"));
        // The second save replaces the first: there is still one row, and it holds the later
        // question and result.
        store.saveMaster(master("seed-two", "two"));
        assertEquals(1, rows("master"));
        assertEquals("seed-two", store.loadMaster().getQuestion());
        assertEquals("two", store.loadMaster().getResult());

        SafeEntry safe = new SafeEntry();
        safe.setQuestion("q");
        safe.setResult("a");
        store.insertSafe(safe);
        storeKey("pw", "Mail", "me", "p1", 0);
        // resetTables must empty the master, safe and key tables and bring back the default
        // categories.
        store.resetTables();
        assertFalse(store.hasMaster());
        assertTrue(store.listSafes().isEmpty());
        assertTrue(store.listKeys().isEmpty());
        assertDefaultCategories(store);
    }

    @Test
    public void versionOneAndFourFilesOpenAtSevenWithTheirKeys() throws Exception {
        // The version 1 key table has a tag column and no password2, url or level columns.
        SQLiteDatabase v1 = oldFile(1, "CREATE TABLE key (keyid INTEGER PRIMARY KEY, name TEXT, "
                + "account TEXT, password TEXT, note TEXT, tag INTEGER)");
        // The name holds a line break, which the upgrade is expected to drop, giving "name".
        v1.execSQL("INSERT INTO key VALUES (5, 'na\nme', 'acc', 'pwd', 'note', 3)");
        v1.close();
        KeyEntry key = upgradedKey();
        assertEquals(5, key.getKeyId());
        assertEquals("name", key.getName());
        assertEquals("acc", key.getAccount());
        assertEquals("pwd", key.getPassword());
        // With no password2 column in the old file, the upgrade fills it from password; tag
        // becomes the category and level defaults to 0.
        assertEquals("pwd", key.getPassword2());
        assertEquals("note", key.getNote());
        assertEquals(3, key.getCategory());
        assertEquals(0, key.getLevel());

        // A version 4 file already stores color and level: color becomes the category and the
        // level of 1 is kept.
        SQLiteDatabase v4 = oldFile(4, "CREATE TABLE key (keyid INTEGER PRIMARY KEY, name TEXT, account TEXT, "
                + "password TEXT, password2 TEXT, url TEXT, note TEXT, color INTEGER, level INTEGER)");
        v4.execSQL("INSERT INTO key VALUES (9, 'n', 'a', 'p', 'p2', 'u', 'o', 7, 1)");
        v4.close();
        key = upgradedKey();
        assertEquals(9, key.getKeyId());
        assertEquals("n|a|p|p2|u|o", key.getName() + "|" + key.getAccount() + "|" + key.getPassword() + "|"
                + key.getPassword2() + "|" + key.getUrl() + "|" + key.getNote());
        assertEquals(7, key.getCategory());
        assertEquals(1, key.getLevel());
    }

    /** A file of the given version holding only the key table of that version. */
    private static SQLiteDatabase oldFile(int version, String keyTable) {
        // Any earlier file is deleted first, so the store finds only this version's single table.
        File file = app().getDatabasePath(FILE);
        SQLiteDatabase.deleteDatabase(file);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(keyTable);
        // Marks the file with its old schema version, so opening it at version 7 must upgrade it;
        // the caller closes the returned handle before the store opens the file.
        db.setVersion(version);
        return db;
    }

    /** Opens the file through a fresh store: version 7, its one key, categories, safe and master tables usable. */
    private static KeyEntry upgradedKey() {
        // A new store is built over the replaced file, and listKeys reads the upgraded key table
        // through it.
        AppDataStore store = new AppDataStore(app());
        List<KeyEntry> keys = store.listKeys();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(FILE).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, db.getVersion());
        db.close();
        assertEquals(1, keys.size());
        assertDefaultCategories(store);
        // Inserting a safe and saving a master show that those tables exist after the upgrade,
        // although the old files never had them.
        store.insertSafe(new SafeEntry());
        assertEquals(1, store.listSafes().size());
        store.saveMaster(master("seed", "m"));
        assertTrue(store.hasMaster());
        return keys.get(0);
    }

    private static void assertDefaultCategories(AppDataStore store) {
        List<Category> categories = store.listCategories();
        assertEquals(12, categories.size());
        for (int i = 0; i < 12; i++) {
            Category category = categories.get(i);
            assertEquals(i, category.getCategoryId());
            assertEquals(COLOURS[i], category.getColor());
            assertEquals("", category.getName());
            assertEquals(1, category.getLevel());
        }
    }

    private static SafeRecord master(String seed, String result) {
        SafeRecord record = new SafeRecord();
        record.setQuestion(seed);
        record.setResult(result);
        record.setLevel(1);
        return record;
    }

    /**
     * Counts rows through its own read-only connection, which is closed even when the query
     * throws.
     */
    private static long rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(FILE).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }
}
