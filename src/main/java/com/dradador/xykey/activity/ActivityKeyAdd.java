/*
 * Provides a screen for entering a new key entry (name, account, two passwords, URL and note) with
 * a category, and for storing it through the application's store. On the action click the trimmed
 * inputs are validated and confirmed in a dialog. They are then encrypted with the application's
 * secret and inserted, and the activity closes with result code 1. Either password field can be
 * filled by starting ActivityGenerate for a result with a column extra, which onActivityResult
 * uses to route the returned text to the matching field. The category picker works on positions
 * into the list loaded in onCreate, and each choice recolors the toolbar and status bar.
 */
package com.dradador.xykey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradador.xykey.adapter.MessageDialog;
import com.dradador.xykey.adapter.NumberPickerDialog;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import java.util.List;

public class ActivityKeyAdd extends BaseActivity {
    /**
     * Hold the trimmed input read on each action click; on the confirm path they are overwritten
     * in place with ciphertext before being copied into the new entry.
     */
    private String keyName, account, password, password2, url, note;
    private EditText keyNameInput, accountInput, passwordInput, password2Input, urlInput, noteInput;
    private Toolbar toolbar;
    private TextView categoryText, actionText;
    /**
     * Both generate buttons open the same generator and differ only in the column extra they send:
     * 0 for the first password field, 1 for the second.
     */
    private AppCompatButton generateButton = null;
    private AppCompatButton generateButton2 = null;
    private AppCompatButton categoryButton = null;
    /**
     * Kept in a field because the positive listener reads the selection from it after it is built;
     * a new dialog is built on every category button click.
     */
    private NumberPickerDialog categoryDialog;
    private RelativeLayout actionLayout;
    private AppNaxy app = null;
    /**
     * Loaded once in onCreate; its order defines the positions that categoryNames and
     * categoryIndex refer to.
     */
    private List<Category> categories;
    /**
     * Parallel to categories: categoryNames[i] is the label shown for categories.get(i).
     */
    private String[] categoryNames;
    /**
     * A position into categories and categoryNames, not a category id; it starts at 0, the first
     * listed category.
     */
    private int categoryIndex = 0;

    /**
     * Checks only the name, so every other field may be empty. keyName must already hold the
     * trimmed input, so a name of only spaces becomes "" and fails, with the error shown on the
     * name field.
     */
    private boolean validateName() {
        boolean valid = true;
        if (keyName.length() == 0) {
            keyNameInput.setError(getString(R.string.err_key_name_none));
            valid = false;
        }
        return valid;
    }

    public void applyColorTheme(int index) {
        // Looks up the color name stored for this index and paints the toolbar with the 500 shade
        // and the status bar with the 700 shade; a name that matches no case leaves both colors as
        // they were.
        switch (app.getStore().getCategoryColor(index)) {
            case "red":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_RED_500));
                // setStatusBarColor exists only from API 21 (Lollipop), so older devices change
                // only the toolbar color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_RED_700));
                }
                break;
            case "pink":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_PINK_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_PINK_700));
                }
                break;
            case "purple":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_PURPLE_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_PURPLE_700));
                }
                break;
            case "indigo":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_INDIGO_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_INDIGO_700));
                }
                break;
            case "blue":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLUE_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLUE_700));
                }
                break;
            case "cyan":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_CYAN_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_CYAN_700));
                }
                break;
            case "teal":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_TEAL_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_TEAL_700));
                }
                break;
            case "green":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_GREEN_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_GREEN_700));
                }
                break;
            case "yellow":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_YELLOW_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_YELLOW_700));
                }
                break;
            case "brown":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BROWN_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BROWN_700));
                }
                break;
            case "blue_gray":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLUE_GRAY_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLUE_GRAY_700));
                }
                break;
            case "black":
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLACK_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLACK_700));
                }
                break;
        }
    }

    /**
     * Builds one label per category in the same order as categories, so a picker position is also a
     * list position. An empty name shows the id instead. When the secret is empty, names are shown as
     * stored. If decryption fails, that label falls back to the id.
     */
    public String[] getCategoryLabels() {
        String[] labels = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            // Checked before any decryption, so an empty stored name is never passed to decrypt;
            // for a category with id 7 the label is simply "7".
            if (categories.get(i).getName().equals("")) {
                labels[i] = categories.get(i).getCategoryId() + "";
            } else {
                labels[i] = categories.get(i).getName();
                if (app.getValue().length() > 0) {
                    // Stored names are encrypted; fall back to the id if decryption fails
                    try {
                        labels[i] = CryptoUtil.decrypt(app.getValue(), labels[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        labels[i] = categories.get(i).getCategoryId() + "";
                    }
                }
            }
        }
        return labels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one both generate buttons use, and result code 1 means a password
        // came back; any other pair, such as a generator closed without a result, leaves both
        // fields untouched.
        if (requestCode == 2 && resultCode == 1) {
            String password = data.getStringExtra("password");
            // The column defaults to 0 when absent, so such a result fills the first password
            // field; any nonzero column fills the second.
            int column = data.getIntExtra("column", 0);

            if (column == 0) {
                passwordInput.setText(password);
            } else {
                password2Input.setText(password);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The up button and the confirm dialog both close the screen through this method, so every
        // exit plays the same transition.
        ActivityTransition.animate(this, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The add screen reuses the key edit layout; the action label is switched to the add
        // string below.
        setContentView(R.layout.activity_key_edit);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(getText(R.string.activity_title_key_add));
            // Enables the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        keyNameInput = (EditText) findViewById(R.id.edt_keyName);
        accountInput = (EditText) findViewById(R.id.edt_keyAccount);
        passwordInput = (EditText) findViewById(R.id.edt_keyPassword);
        password2Input = (EditText) findViewById(R.id.edt_keyPassword2);
        urlInput = (EditText) findViewById(R.id.edt_keyURL);
        noteInput = (EditText) findViewById(R.id.edt_keyNote);
        categoryText = (TextView) findViewById(R.id.tv_category);
        generateButton = (AppCompatButton) findViewById(R.id.btn_generatePassword);
        generateButton2 = (AppCompatButton) findViewById(R.id.btn_generatePassword2);
        actionLayout = (RelativeLayout) findViewById(R.id.rlyt_btnAction);
        categoryButton = (AppCompatButton) findViewById(R.id.btn_categorySet);
        actionText = (TextView) findViewById(R.id.tv_action);

        app = (AppNaxy) this.getApplication();
        // Must run before getCategoryLabels, which reads both categories and app.
        categories = app.getStore().listCategories();
        categoryNames = getCategoryLabels();
        actionText.setText(R.string.button_add);
        // categoryIndex is still 0 here, so this needs listCategories to return at least one
        // category; the label shown is the first one.
        categoryText.setText(getString(R.string.key_category) + ": " + categoryNames[categoryIndex]);

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The inputs are re-read and trimmed on every click, so values from an earlier
                // attempt, including any already encrypted before a failure, are replaced.
                keyName = keyNameInput.getText().toString().trim();
                account = accountInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                password2 = password2Input.getText().toString().trim();
                url = urlInput.getText().toString().trim();
                note = noteInput.getText().toString().trim();
                // When validation fails, nothing happens beyond the error on the name field; the
                // confirm dialog opens only for a non-empty name.
                if (validateName()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard through the focused view's window token so it does
                    // not cover the dialog.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    MessageDialog.builder(ActivityKeyAdd.this)
                            .setTheme(R.style.DialogCard)
                            .setTitle(R.string.dialog_title_key_add)
                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                            .setMessageRes(R.string.dialog_content_key_add)
                            .setPositiveTextRes(R.string.button_add)
                            .setPositiveColorRes(R.color.PURE_BLUE_500)
                            .setNegativeTextRes(R.string.button_cancel)
                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    KeyEntry keyEntry = new KeyEntry();

                                    // With no value held by app, nothing is stored and no result
                                    // is set; the screen just closes.
                                    if (app.hasValue()) {
                                        String secret = app.getValue();
                                        // Encrypt the entered fields before storing them
                                        try {
                                            // The name is encrypted unconditionally because
                                            // validateName guarantees it is non-empty. The other
                                            // fields are encrypted only when non-empty, so an
                                            // empty account or note is stored as an empty string
                                            // rather than as ciphertext.
                                            keyName = CryptoUtil.encrypt(secret, keyName);
                                            if (account.length() > 0) {
                                                account = CryptoUtil.encrypt(secret, account);
                                            }
                                            if (password.length() > 0) {
                                                password = CryptoUtil.encrypt(secret, password);
                                            }
                                            if (password2.length() > 0) {
                                                password2 = CryptoUtil.encrypt(secret, password2);
                                            }
                                            if (url.length() > 0) {
                                                url = CryptoUtil.encrypt(secret, url);
                                            }
                                            if (note.length() > 0) {
                                                note = CryptoUtil.encrypt(secret, note);
                                            }
                                        } catch (Exception e) {
                                            // Any encryption failure aborts the whole save: the
                                            // dialog closes, no entry is inserted and the screen
                                            // stays open for another try.
                                            e.printStackTrace();
                                            dialog.dismiss();
                                            return;
                                        }

                                        keyEntry.setName(keyName);
                                        keyEntry.setAccount(account);
                                        keyEntry.setPassword(password);
                                        keyEntry.setPassword2(password2);
                                        keyEntry.setUrl(url);
                                        keyEntry.setNote(note);
                                        // Stores the picker position, which follows the order of
                                        // listCategories(), not the category's id.
                                        keyEntry.setCategory(categoryIndex);
                                        keyEntry.setLevel(1);
                                        app.getStore().insertKey(keyEntry);
                                        Intent returnIntent = new Intent();
                                        // Result code 1 has to be set before onBackPressed closes
                                        // the activity, or the caller would not receive it.
                                        setResult(1, returnIntent);

                                        // Closes the screen with the shared exit transition, then
                                        // dismisses the confirm dialog.
                                        onBackPressed();
                                        dialog.dismiss();
                                    } else {
                                        onBackPressed();
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .build()
                            .show();
                }
            }
        });

        // Launches the generator with request code 2 and column 0, which onActivityResult matches
        // to fill the first password field.
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passwordGenerator = new Intent(ActivityKeyAdd.this, ActivityGenerate.class);
                passwordGenerator.putExtra("column", 0);
                startActivityForResult(passwordGenerator, 2);
                // Plays transition 8 for entering the generator, after the launch call.
                ActivityTransition.animate(ActivityKeyAdd.this, 8);
            }
        });

        generateButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passwordGenerator = new Intent(ActivityKeyAdd.this, ActivityGenerate.class);
                // Column 1 makes onActivityResult fill the second password field instead.
                passwordGenerator.putExtra("column", 1);
                startActivityForResult(passwordGenerator, 2);
                ActivityTransition.animate(ActivityKeyAdd.this, 8);
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard the same way as the action click, so the picker is not
                // covered.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                categoryDialog = NumberPickerDialog.newBuilder(ActivityKeyAdd.this)
                        .setTheme(R.style.DialogCard)
                        .setTitle(R.string.dialog_title_key_category)
                        .setWindowAnimation(R.style.WindowAnimationDropThrough)
                        .setInitialValue(categoryIndex)
                        .setValues(categoryNames)
                        .setPositiveText(R.string.button_ok)
                        .setPositiveColor(R.color.PURE_BLUE_500)
                        .setNegativeText(R.string.button_cancel)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel keeps the previous categoryIndex, label and colors.
                                dialog.dismiss();
                            }
                        })
                        .setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selected value indexes categoryNames directly, so it is a
                                // position in the same order as setValues(categoryNames). Choosing
                                // the third label, for example, sets categoryIndex to 2, recolors
                                // by index 2 and shows categoryNames[2].
                                categoryIndex = categoryDialog.getSelectedValue();
                                applyColorTheme(categoryIndex);
                                categoryText.setText(getString(R.string.key_category) + ": " + categoryNames[categoryIndex]);
                                dialog.dismiss();
                            }
                        })
                        .build();
                categoryDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_key_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back key, so it shares the exit
            // transition and does not save anything.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                // Any other item goes to the inherited handler, whose return value is passed on.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
