/*
 * Lets the user find stored keys by typing text, matched case-insensitively against each key's
 * decrypted name and account. On creation it reads the master password from the application object
 * and decrypts every key once into an in-memory list of searchable strings. On each text change it
 * scans that list and hands the adapter a fresh key list plus the indexes that matched. Card taps
 * open the key view with request code 2, and when that returns result 1 the list is reset, the
 * cache rebuilt and result 1 passed on to this screen's caller. The copy action shows a bottom
 * sheet that copies a field, opens the URL or posts a notification with share actions.
 */
package com.dradador.xykey.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.dradador.xykey.adapter.KeyCardAdapter;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ActivitySearch extends BaseActivity {
    /**
     * Trimmed text of the search box, set on every text change before hasQuery reads it.
     */
    private String query;
    private EditText searchInput;
    private KeyCardAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AppNaxy app;
    /**
     * One map per decryptable key. "name" holds the searchable text and "pos" holds that key's
     * index in the list listKeys() returned.
     */
    private List<Map<String,Object>> items;
    /**
     * Read from the application in onCreate, used to decrypt names here and passed to the adapter
     * with each key list.
     */
    private String masterPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_search));
        }
        searchInput = (EditText) findViewById(R.id.editString);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        app = (AppNaxy)getApplication();
        // setupAdapter runs before masterPassword is read, so its first setKeys call gets the
        // field's initial value.
        setupAdapter();
        // Must come before loadItems, which decrypts with this value.
        masterPassword = app.getValue();
        loadItems();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the box itself rather than s, and trimming means input of only spaces
                // counts as empty.
                query = searchInput.getText().toString().trim();
                // An empty query leaves the adapter with whatever it last received.
                if (hasQuery())
                    filterKeys(query);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Builds the decrypted searchable text (name + account) for every stored key
    private void loadItems() {
        List<KeyEntry> entries = app.getStore().listKeys();
        items = new ArrayList<>();

        // "pos" is the index into this list, and filterKeys relies on a later listKeys() returning
        // the keys in the same order.
        for (int i = 0; i < entries.size(); i++) {
            // A key whose name or account fails to decrypt gets no map, but i still counts it, so
            // later pos values stay aligned with listKeys().
            try {
                Map<String, Object> item = new HashMap<>();
                // Name and account are joined with no separator, and an empty account adds
                // nothing. For name "ab" and account "cd" the text is "abcd", so the query "bc"
                // matches across the join.
                item.put("name", CryptoUtil.decrypt(masterPassword, entries.get(i).getName()) + (entries.get(i).getAccount().length() > 0 ? CryptoUtil.decrypt(masterPassword, entries.get(i).getAccount()) : ""));
                item.put("pos", i);
                items.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean hasQuery() {
        // True only for a non-empty trimmed query. query is null until the first text change, so
        // this is only safe to call from the watcher.
        return query.length() != 0;
    }

    /**
     * Collects, in list order, the pos of every cached item whose text contains the query.
     */
    private void filterKeys(String query) {
        int usize = items.size();
        ArrayList<Integer> found = new ArrayList<>();

        for (int i = 0; i < usize; i++) {
            // Pattern.quote makes characters such as '.' or '+' match literally, and (?i) ignores
            // case, so the query "a.b" finds "xA.Bx" but not "aXb".
            Pattern r = Pattern.compile("(?i)" + Pattern.quote(query));

            // find() looks for the query anywhere in the text, not as a full match.
            if(r.matcher((String)items.get(i).get("name")).find()) {
                found.add((Integer) items.get(i).get("pos"));
            }
        }

        // found holds positions in a fresh listKeys() list. The adapter gets the whole list plus
        // the indexes to show.
        adapter.setKeys(app.getStore().listKeys(), masterPassword, found);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 is the request code used when a card opens the key view, and only result code 1
        // triggers the refresh.
        if (requestCode == 2 && resultCode == 1) {
            // The adapter gets the new key list with an empty index list, and the cache is rebuilt
            // so later searches see the changed keys.
            adapter.setKeys(app.getStore().listKeys(), masterPassword, new ArrayList<Integer>());
            loadItems();
            Intent intent = new Intent();
            // Passes result 1 on so the screen that opened this search also receives it.
            setResult(1, intent);
        }
    }

    private void setupAdapter() {
        adapter = new KeyCardAdapter(ActivitySearch.this, app.getStore(), new KeyCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(final int position) {
                // Both card actions need the master password held by the application. Without it,
                // only a toast is shown.
                if (app.hasValue()) {
                    Intent intent = new Intent(ActivitySearch.this, ActivityKeyView.class);
                    // Passes the adapter's key id for the row, not the row position.
                    intent.putExtra("keyID", adapter.getKeyId(position));
                    // Request code 2 is what onActivityResult checks before refreshing the list.
                    startActivityForResult(intent, 2);
                    ActivityTransition.animate(ActivitySearch.this, 0);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                }
            }
        }, new KeyCardAdapter.OnCopyListener() {
            @Override
            public void onCopy(final int position) {
                if(app.hasValue()) {
                    new BottomSheet.Builder(ActivitySearch.this)
                            .title(getString(R.string.menu_function))
                            .sheet(R.menu.menu_copy)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the id of the chosen menu_copy item.
                                    switch (which) {
                                        case R.id.action_copy_account:
                                            ClipData clipAccount = ClipData.newPlainText("label", adapter.getAccount(position));
                                            ClipboardManager clipboardAccount = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            clipboardAccount.setPrimaryClip(clipAccount);
                                            Toast.makeText(getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();
                                            break;
                                        case R.id.action_copy_password:
                                            ClipData clipPassword = ClipData.newPlainText("label", adapter.getPassword(position));
                                            ClipboardManager clipboardPassword = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            clipboardPassword.setPrimaryClip(clipPassword);
                                            Toast.makeText(getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();
                                            break;
                                        case R.id.action_copy_password2:
                                            ClipData clipPassword2 = ClipData.newPlainText("label", adapter.getPassword2(position));
                                            ClipboardManager clipboardPassword2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                            clipboardPassword2.setPrimaryClip(clipPassword2);
                                            Toast.makeText(getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();
                                            break;
                                        case R.id.action_copy_to_url:
                                            try {
                                                // A parse or launch failure, such as no app able to
                                                // handle the URI, ends in the error toast instead of
                                                // a crash.
                                                Uri uri = Uri.parse(adapter.getUrl(position));
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            } catch (Exception ex) {
                                                Toast.makeText(getApplicationContext(), getString(R.string.toast_err_url), Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        case R.id.action_copy_to_notice:
                                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                            // The title is the account, and the text shows both
                                            // passwords side by side.
                                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ActivitySearch.this)
                                                    .setSmallIcon(R.mipmap.ic_social_mood_grey_24dp)
                                                    .setContentTitle(adapter.getAccount(position))
                                                    .setContentText(adapter.getPassword(position) + "      |       " + adapter.getPassword2(position));

                                            // One share action per field, each with its own request code
                                            Intent sendIntentAccount = new Intent(Intent.ACTION_SEND);
                                            sendIntentAccount.putExtra(Intent.EXTRA_TEXT, adapter.getAccount(position));
                                            sendIntentAccount.setType("text/*");
                                            // PendingIntents whose intents differ only in extras
                                            // count as the same, so the distinct request codes 0,
                                            // 1 and 2 keep the three actions apart.
                                            // FLAG_CANCEL_CURRENT replaces any older one with the
                                            // same code, so the extras are always this key's.
                                            PendingIntent piAccount = PendingIntent.getActivity(getApplicationContext(), 0, sendIntentAccount, PendingIntent.FLAG_CANCEL_CURRENT);
                                            Intent sendIntentPassword = new Intent(Intent.ACTION_SEND);
                                            sendIntentPassword.putExtra(Intent.EXTRA_TEXT, adapter.getPassword(position));
                                            sendIntentPassword.setType("text/*");
                                            PendingIntent piPassword = PendingIntent.getActivity(getApplicationContext(), 1, sendIntentPassword, PendingIntent.FLAG_CANCEL_CURRENT);
                                            Intent sendIntentPassword2 = new Intent(Intent.ACTION_SEND);
                                            sendIntentPassword2.putExtra(Intent.EXTRA_TEXT, adapter.getPassword2(position));
                                            sendIntentPassword2.setType("text/*");
                                            PendingIntent piPassword2 = PendingIntent.getActivity(getApplicationContext(), 2, sendIntentPassword2, PendingIntent.FLAG_CANCEL_CURRENT);
                                            mBuilder.addAction(R.mipmap.ic_content_copy_grey_24dp, getString(R.string.key_account), piAccount);
                                            mBuilder.addAction(R.mipmap.ic_content_copy_grey_24dp, getString(R.string.key_password), piPassword);
                                            mBuilder.addAction(R.mipmap.ic_content_copy_grey_24dp, getString(R.string.key_password2), piPassword2);
                                            // The fixed id 0 means each new notification replaces
                                            // the previous one rather than stacking.
                                            mNotificationManager.notify(0, mBuilder.build());
                                            break;
                                        default:
                                            break;
                                    }
                                    // Runs for every choice, including ids no case handles.
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Initial fill, with an empty index list.
        adapter.setKeys(app.getStore().listKeys(), masterPassword, new ArrayList<Integer>());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through onBackPressed so the closing transition runs too.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super starts finishing the activity, to animate the exit.
        ActivityTransition.animate(this, 9);
    }
}
