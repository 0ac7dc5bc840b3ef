/*
 * Drives ActivityMain under Robolectric through its views and menu, checking the seeded store, the
 * delayed SDK start, the unlock dialog, the sorted and grouped key list, the category filter and
 * the copy sheet. Each test seeds keys with storeKey before starting the activity and answers the
 * password dialog the activity opens. It then reads the list back through the private helpers,
 * which lay the RecyclerView out first because row holders exist only after layout. The last test
 * runs MapSortComparator alone on plain maps.
 */
package com.dradador.xykey;

import static com.dradador.xykey.TestSupport.answerPassword;
import static com.dradador.xykey.TestSupport.app;
import static com.dradador.xykey.TestSupport.clip;
import static com.dradador.xykey.TestSupport.dialog;
import static com.dradador.xykey.TestSupport.find;
import static com.dradador.xykey.TestSupport.positive;
import static com.dradador.xykey.TestSupport.scrollPicker;
import static com.dradador.xykey.TestSupport.start;
import static com.dradador.xykey.TestSupport.storeKey;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.dradador.xykey.activity.ActivityMain;
import com.dradador.xykey.tool.MapSortComparator;
import com.sadsgasdhyheart.R;

import fl.sdk.SdkInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The launcher screen ActivityMain: start, SDK hooks, unlock, list, filter, copy. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The store is seeded, the main screen opens locked, the SDK starts 10 s later. */
    @Test
    public void startSeedsStoreOpensMainAndStartsSdkAfterTenSeconds() {
        // The twelve categories are already in the store before ActivityMain starts, the same
        // count that clear-data restores in SettingsScreensTest.
        assertEquals(12, app().getStore().listCategories().size());
        ActivityMain activity = start(ActivityMain.class);
        assertFalse(activity.isFinishing());
        // The latest dialog is the unlock prompt, which is already showing right after start; this
        // is what opening locked means here.
        assertTrue(dialog().isShowing());

        // Idling 9 s and then 2 s brackets the 10 s delay: no SdkBootstrap line after 9 s and
        // exactly one after 11 s. So the start is posted with a delay between those bounds rather
        // than run at once.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(ShadowLog.getLogsForTag("SdkBootstrap").isEmpty());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, ShadowLog.getLogsForTag("SdkBootstrap").size());

        // The dispatcher in stubs/fl/sdk only logs, so counting SdkDispatcher lines counts
        // dispatch calls: one in total after the bootstrap and this preload.
        SdkInitializer.getInstance().preload(app());
        assertEquals(1, ShadowLog.getLogsForTag("SdkDispatcher").size());
    }

    /** The unlock dialog refuses empty input, takes the password; lock clears it. */
    @Test
    public void unlockRefusesEmptyTakesPasswordAndLockClearsIt() throws Exception {
        // Empty account and password are stored as empty strings, unencrypted, in category 0.
        storeKey("pw", "mail", "", "", 0);
        ActivityMain activity = start(ActivityMain.class);
        Dialog unlock = dialog();

        // Two spaces are refused like empty input: the field gets the none error, the held value
        // stays empty and the dialog stays open.
        answerPassword("  ");
        EditText field = unlock.findViewById(R.id.edit_masterPassword);
        // String.valueOf turns a null error into "null", so a missing error fails with a readable
        // message instead of an exception.
        assertEquals(activity.getString(R.string.err_master_password_none), String.valueOf(field.getError()));
        assertEquals("", app().getValue());
        assertTrue(unlock.isShowing());

        // The right password is kept by the application (getValue), the prompt closes and the list
        // shows the decrypted name.
        answerPassword("pw");
        assertEquals("pw", app().getValue());
        assertFalse(unlock.isShowing());
        assertEquals(Arrays.asList("mail"), names(activity));

        // Locking clears the held password and the decrypted name leaves the list; only its
        // absence is checked, not what the rows show instead.
        shadowOf(activity).clickMenuItem(R.id.action_lock);
        assertEquals("", app().getValue());
        assertFalse(names(activity).contains("mail"));
    }

    /** Decrypted names sorted by pinyin initial ("#" last), grouped by category under headers. */
    @Test
    public void listSortsByPinyinGroupsByCategoryUnderHeaders() throws Exception {
        // Each pair is a name and a category. In the expected order, category 0 comes first
        // (Mango, zoo: M before Z). Category 2 follows: apple, 北京 under B, 中国 under Z, then 1st
        // under "#". So the list groups by category first and sorts by initial within a group.
        String[][] keys = {{"中国", "2"}, {"zoo", "0"}, {"1st", "2"}, {"北京", "2"}, {"apple", "2"}, {"Mango", "0"}};
        for (String[] key : keys) {
            storeKey("pw", key[0], "", "", Integer.parseInt(key[1]));
        }
        ActivityMain activity = start(ActivityMain.class);
        answerPassword("pw");

        assertEquals(Arrays.asList("Mango", "zoo", "apple", "北京", "中国", "1st"), names(activity));
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        // A 1 marks a row that starts a category group (Mango at 0, apple at 2). It is seen as a
        // non-zero top decoration height, so headers come from an item decoration and the adapter
        // still has six rows.
        int[] expectedHeader = {1, 0, 1, 0, 0, 0};
        for (int i = 0; i < expectedHeader.length; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("row " + i, expectedHeader[i] == 1, lm.getTopDecorationHeight(row) > 0);
        }
        // Drawing onto a bitmap canvas runs the decoration's drawing code; this step passes as
        // long as that does not throw.
        rv.draw(new Canvas(Bitmap.createBitmap(1000, 2000, Bitmap.Config.ARGB_8888)));
    }

    /** The filter picker shows one category's keys (sorted), "All" shows every key again. */
    @Test
    public void filterShowsOneCategoryAndAllShowsAllAgain() throws Exception {
        storeKey("pw", "yak", "", "", 3);
        storeKey("pw", "bee", "", "", 0);
        storeKey("pw", "ant", "", "", 3);
        ActivityMain activity = start(ActivityMain.class);
        answerPassword("pw");

        // Index 0 is "All" and index 4 is labelled "3", and choosing it shows the category-3 keys,
        // so entry i after "All" stands for category i - 1.
        NumberPicker picker = openFilter(activity);
        assertEquals("All", picker.getDisplayedValues()[0]);
        assertEquals("3", picker.getDisplayedValues()[4]);
        choose(picker, 4);
        // ant comes before yak although yak was stored first, so the filtered list is sorted too.
        assertEquals(Arrays.asList("ant", "yak"), names(activity));

        choose(openFilter(activity), 0);
        // "All" brings back bee (category 0) ahead of the category-3 pair, the same grouped order
        // as the full list.
        assertEquals(Arrays.asList("bee", "ant", "yak"), names(activity));
    }

    /** Locked, copy only toasts; unlocked, the sheet copies the password and posts the notice. */
    @Test
    public void copySheetCopiesPasswordAndPostsNoticeOnlyWhenUnlocked() throws Exception {
        storeKey("pw", "mail", "me@x", "secret", 0);
        ActivityMain activity = start(ActivityMain.class);
        Dialog unlock = dialog();

        // While locked, the copy button only shows the must-unlock toast and opens no sheet: the
        // latest dialog is still the unlock prompt.
        row(activity, 0).findViewById(R.id.rlyt_btnCopy).performClick();
        assertEquals(activity.getString(R.string.err_master_password_must), ShadowToast.getTextOfLatestToast());
        assertEquals(unlock, dialog());

        answerPassword("pw");
        // Sheet entry 1 copies the decrypted password. Each chooseInSheet call reopens the sheet
        // from row 0.
        chooseInSheet(activity, 1);
        assertEquals("secret", clip());
        assertEquals(activity.getString(R.string.toast_copy), ShadowToast.getTextOfLatestToast());

        // Entry 4 posts notification id 0: its title is the account, its text begins with the
        // password and a space, and it has three actions. It starts no activity.
        chooseInSheet(activity, 4);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(nm).getNotification(0);
        assertEquals("me@x", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("secret "));
        assertEquals(3, notice.actions.length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The list's sort rule: first letters ascending, every "#" entry after all letters. */
    @Test
    public void mapSortComparatorKeepsHashLast() {
        // Rows carry only the "sort" key that the comparator reads; the two "#" rows must end up
        // together after Z.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String sort : new String[] {"#", "Z", "#", "A", "M"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("sort", sort);
            rows.add(row);
        }
        Collections.sort(rows, new MapSortComparator());
        String[] sorted = new String[rows.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = (String) rows.get(i).get("sort");
        }
        assertArrayEquals(new String[] {"A", "M", "Z", "#", "#"}, sorted);
    }

    /**
     * Lays the list out through TestSupport.row and returns that row's view.
     */
    private static View row(ActivityMain activity, int position) {
        return TestSupport.row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }

    private static List<String> names(ActivityMain activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // Lays the list out once before counting; this call needs row 0 to have a holder, so the
        // list must not be empty.
        row(activity, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tv_keyName)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the filter from the menu; dialog() idles the looper first, so the just-shown picker
     * dialog is the latest.
     */
    private static NumberPicker openFilter(ActivityMain activity) {
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        return dialog().findViewById(R.id.pickerview);
    }

    /** Scrolls the picker to a row as the user's scroll does (it notifies the listener), then OK. */
    private static void choose(NumberPicker picker, int value) throws Exception {
        scrollPicker(picker, value);
        positive(dialog());
    }

    /**
     * Opens the sheet from row 0, finds its first AdapterView in the window and clicks the entry
     * at position as a tap would. Idling then runs posted work such as the toast or the
     * notification.
     */
    private static void chooseInSheet(ActivityMain activity, int position) {
        row(activity, 0).findViewById(R.id.rlyt_btnCopy).performClick();
        Dialog sheet = dialog();
        assertTrue(sheet instanceof BottomSheet);
        AdapterView<?> list = find(sheet.getWindow().getDecorView(), AdapterView.class);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();
    }
}
