/*
 * Edits one stored key entry. onCreate loads the entry by the "keyID" extra, decrypts each field
 * with the value from app.getValue() and fills the edit boxes. A confirmed save re-encrypts the
 * trimmed box texts with that same value, writes the entry through the store and closes with
 * result code 1. The re-encrypt menu action does the same with a password typed into a dialog
 * instead. The category picker and the two generator buttons only change screen state
 * (categoryIndex, theme, box text), which reaches storage on the next save or re-encrypt.
 */
package com.dradador.xykey.activity;

import android.content.Context;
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
import android.widget.Toast;

import com.dradador.xykey.adapter.MessageDialog;
import com.dradador.xykey.adapter.NumberPickerDialog;
import com.dradador.xykey.adapter.PasswordDialog;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import java.util.List;

/**
 * Screen state lives in fields shared by the listeners built in onCreate: the working strings,
 * categoryIndex and categoryNames, plus the dialog fields that listeners read back after build().
 */
public class ActivityKeyEdit extends BaseActivity {

    /**
     * Set from getApplication() in onCreate. It supplies the store and, through
     * hasValue()/getValue(), the key text given to CryptoUtil for decrypting and saving.
     */
    private AppNaxy app;

    private Toolbar toolbar;

    private EditText editKeyName, editKeyAccount, editKeyPassword, editKeyPassword2, editKeyUrl, editKeyNote;

    private TextView categoryText;

    private AppCompatButton generatePasswordButton, generatePassword2Button, categoryButton;

    private RelativeLayout actionLayout;

    /**
     * Rebuilt on each re-encrypt menu tap and kept in a field so the positive listener can call
     * validate() and getInput() on the built dialog.
     */
    private PasswordDialog reencryptDialog;

    /**
     * Rebuilt on each category button tap; the positive listener reads getSelectedValue() from it,
     * so it must be assigned before show().
     */
    private NumberPickerDialog categoryDialog;

    /**
     * Loaded once in onCreate. Its fields hold stored (encrypted) text; the save paths overwrite
     * them and hand the same object to updateKey.
     */
    private KeyEntry keyEntry;

    /**
     * Store order is kept, so position i here matches label i in categoryNames.
     */
    private List<Category> categories;

    /**
     * Filled once in onCreate. It serves as the picker's value list and for the category label,
     * both indexed by categoryIndex.
     */
    private String[] categoryNames;

	/**
	 * Working copies of the entry's fields. They hold decrypted text after onCreate, and whatever
	 * the edit boxes held at the last save tap (the name also at a re-encrypt tap).
	 */
	private String keyName, keyAccount, keyPassword, keyPassword2, keyUrl, keyNote;
	
	/**
	 * Used both as the stored category value and as a position in categoryNames. A category value
	 * must therefore be a valid index into the list from listCategories().
	 */
	private int categoryIndex = 0;


    /**
     * Checks the keyName field, not the edit box, so callers must first copy the trimmed box text
     * into keyName. An empty name puts an error on the name box and returns false; any non-empty
     * name passes.
     */
    private boolean validateKeyName() {
        boolean valid = true;

        if (keyName.length() == 0) {
            editKeyName.setError(getString(R.string.err_key_name_none));
            valid = false;
        }

        return valid;
    }


    /**
     * Tints the screen from the colour string the store returns for the category. Each of the
     * twelve listed names sets the toolbar to its 500 shade and the status bar to its 700 shade.
     * Any other string leaves both colours as they were. It is called in onCreate and again after
     * each picker choice.
     */
    public void applyCategoryTheme(int category) {
        //Tint toolbar and status bar by category color
        switch (app.getStore().getCategoryColor(category)) {
            case "green": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_GREEN_500));
                // setStatusBarColor exists only from Lollipop on, so older devices get the toolbar
                // tint alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_GREEN_700));
                }
                break;
            }
            case "blue": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLUE_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLUE_700));
                }
                break;
            }
            case "purple": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_PURPLE_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_PURPLE_700));
                }
                break;
            }
            case "red": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_RED_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_RED_700));
                }
                break;
            }
            case "cyan": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_CYAN_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_CYAN_700));
                }
                break;
            }
            case "yellow": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_YELLOW_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_YELLOW_700));
                }
                break;
            }
            case "brown": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BROWN_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BROWN_700));
                }
                break;
            }
            case "blue_gray": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLUE_GRAY_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLUE_GRAY_700));
                }
                break;
            }
            case "pink": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_PINK_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_PINK_700));
                }
                break;
            }
            case "teal": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_TEAL_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_TEAL_700));
                }
                break;
            }
            case "black": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_BLACK_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_BLACK_700));
                }
                break;
            }
            case "indigo": {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.PURE_INDIGO_500));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.PURE_INDIGO_700));
                }
                break;
            }
        }
    }


    /**
     * Builds picker labels in the same order as categories, so label i belongs to category i.
     */
    public String[] getCategoryLabels() {
        // One label per category, so the array length always equals categories.size().
        String[] labels = new String[categories.size()];

        for (int i = 0; i < categories.size(); i++) {
            // An empty stored name is labelled with the category id and is never passed to
            // decrypt.
            if (categories.get(i).getName().equals("")) {
                //Category name is empty
                labels[i] = "" + categories.get(i).getCategoryId();
            } else {
                labels[i] = categories.get(i).getName();
                //Decrypt category name by master password
                if (app.getValue().length() > 0) {
                    try {
                        labels[i] = CryptoUtil.decrypt(app.getValue(), labels[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        labels[i] = "" + categories.get(i).getCategoryId();
                    }
                }
            }
        }

        return labels;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one both generator buttons use, and result code 1 is the only
        // result handled. Other results leave the boxes untouched.
        if (requestCode == 2 && resultCode == 1) {  // Called from password generate
        	String generatePassword = data.getStringExtra("password");
            // A missing "column" extra defaults to 0, the first password box. Any non-zero value
            // fills the second box. The text is only placed in the box and is stored at the next
            // save.
            int column = data.getIntExtra("column", 0);

            if (column == 0) {
                editKeyPassword.setText(generatePassword);
            } else {
                editKeyPassword2.setText(generatePassword);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The superclass call closes the screen, then transition 9 runs. Both save paths also
        // leave through here, so they get the same transition.
        super.onBackPressed();
        ActivityTransition.animate(ActivityKeyEdit.this, 9);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_edit);

        // Without the extra, id 0 is loaded.
        int keyID = getIntent().getIntExtra("keyID", 0);

        app = (AppNaxy) getApplication();

        keyEntry = app.getStore().loadKey(keyID);

        // Read before the theme and the category label are set, since both use it.
        categoryIndex = keyEntry.getCategory();

        // categories must be loaded before getCategoryLabels(), and categoryNames must be built
        // before the category label below is set.
        categories = app.getStore().listCategories();
        categoryNames = getCategoryLabels();
        //Initial toolbar and title
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The action bar setup is skipped if the layout has no toolbar view.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(getText(R.string.activity_title_key_edit));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Show back button
        }

        applyCategoryTheme(categoryIndex);

        editKeyName = (EditText) findViewById(R.id.edt_keyName);
        editKeyAccount = (EditText) findViewById(R.id.edt_keyAccount);
        editKeyPassword = (EditText) findViewById(R.id.edt_keyPassword);
        editKeyPassword2 = (EditText) findViewById(R.id.edt_keyPassword2);
        editKeyUrl = (EditText) findViewById(R.id.edt_keyURL);
        editKeyNote = (EditText) findViewById(R.id.edt_keyNote);

        categoryText = (TextView) findViewById(R.id.tv_category);

        generatePasswordButton = (AppCompatButton) findViewById(R.id.btn_generatePassword);
        generatePassword2Button = (AppCompatButton) findViewById(R.id.btn_generatePassword2);
        categoryButton = (AppCompatButton) findViewById(R.id.btn_categorySet);

        actionLayout = (RelativeLayout) findViewById(R.id.rlyt_btnAction);
		
		// These copies hold stored text until the decrypt step below replaces them.
		keyName = keyEntry.getName();
		keyAccount = keyEntry.getAccount();
		keyPassword = keyEntry.getPassword();
		keyPassword2 = keyEntry.getPassword2();
		keyUrl = keyEntry.getUrl();
		keyNote = keyEntry.getNote();

		// If any field fails to decrypt, for example an entry stored under another password, the
		// screen closes with a toast, so stored text is never shown or saved as if it were plain.
		if (app.hasValue()) {  // Decrypt key entry
            String masterPassword = app.getValue();

            try {
				// The name is always decrypted. The other fields are decrypted only when
				// non-empty, matching the save side, which leaves empty fields as "" unencrypted.
				keyName = CryptoUtil.decrypt(masterPassword, keyName);
				
				if (keyAccount.length() > 0) {
				    keyAccount = CryptoUtil.decrypt(masterPassword, keyAccount);
				}
				
				if (keyPassword.length() > 0) {
                    keyPassword = CryptoUtil.decrypt(masterPassword, keyPassword);
				}
				
				if (keyPassword2.length() > 0) {
                    keyPassword2 = CryptoUtil.decrypt(masterPassword, keyPassword2);
				}
				
				if (keyUrl.length() > 0) {
                    keyUrl = CryptoUtil.decrypt(masterPassword, keyUrl);
				}
				
				if (keyNote.length() > 0) {
                    keyNote = CryptoUtil.decrypt(masterPassword, keyNote);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.toast_err_master_password), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
        }
		
		// When the app holds no value, the boxes show the stored text without decryption.
		editKeyName.setText(keyName);
		editKeyAccount.setText(keyAccount);
		editKeyPassword.setText(keyPassword);
		editKeyPassword2.setText(keyPassword2);
		editKeyUrl.setText(keyUrl);
		editKeyNote.setText(keyNote);

        // Needs categoryIndex to be a valid index into categoryNames. For example, an entry with
        // category 2 shows the third label.
        categoryText.setText(getString(R.string.key_category) + ": " + categoryNames[categoryIndex]);

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads every working field from the boxes before validating, so validateKeyName
                // sees the current name. Trimming means " mail " is stored as "mail".
                keyName = editKeyName.getText().toString().trim();
                keyAccount = editKeyAccount.getText().toString().trim();
                keyPassword = editKeyPassword.getText().toString().trim();
                keyPassword2 = editKeyPassword2.getText().toString().trim();
                keyUrl = editKeyUrl.getText().toString().trim();
                keyNote = editKeyNote.getText().toString().trim();

                // An empty name stops here: no dialog opens and nothing is stored.
                if (!validateKeyName()) {
                    return;
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the confirm dialog appears.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                //Confirm save action
                MessageDialog.builder(ActivityKeyEdit.this)
                        .setTheme(R.style.DialogCard)
                        .setTitle(R.string.dialog_title_confirm)
                        .setWindowAnimation(R.style.WindowAnimationDropThrough)
                        .setMessageRes(R.string.dialog_content_confirm)
                        .setPositiveTextRes(R.string.button_save)
                        .setPositiveColorRes(R.color.PURE_BLUE_500)
                        .setNegativeTextRes(R.string.button_cancel)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no value held, nothing is encrypted or stored. The screen just
                        // closes, and no result code is set here.
                        if (app.hasValue()) {  // Update key entry
                            String masterPassword = app.getValue();
                            //Key entry encrypt processing
                            try {
                                // Same rule as decryption: the name is always encrypted, and other
                                // fields only when non-empty, so an empty field stays "".
                                keyName = CryptoUtil.encrypt(masterPassword, keyName);

                                if (keyAccount.length() > 0) {
                                    keyAccount = CryptoUtil.encrypt(masterPassword, keyAccount);
                                }

                                if (keyPassword.length() > 0) {
                                    keyPassword = CryptoUtil.encrypt(masterPassword, keyPassword);
                                }

                                if (keyPassword2.length() > 0) {
                                    keyPassword2 = CryptoUtil.encrypt(masterPassword, keyPassword2);
                                }

                                if (keyUrl.length() > 0) {
                                    keyUrl = CryptoUtil.encrypt(masterPassword, keyUrl);
                                }

                                if (keyNote.length() > 0) {
                                    keyNote = CryptoUtil.encrypt(masterPassword, keyNote);
                                }
                            } catch (Exception e) {
                                // On failure the dialog closes and nothing is stored. The working
                                // fields may then be partly encrypted, but the next save tap
                                // reloads them all from the boxes first.
                                e.printStackTrace();
                                dialog.dismiss();
                                return;
                            }

                            keyEntry.setName(keyName);
                            keyEntry.setAccount(keyAccount);
                            keyEntry.setPassword(keyPassword);
                            keyEntry.setPassword2(keyPassword2);
                            keyEntry.setUrl(keyUrl);
                            keyEntry.setNote(keyNote);
                            //Update category
                            keyEntry.setCategory(categoryIndex);
                            //Update database record
                            app.getStore().updateKey(keyEntry);
                            //Create intent and set result code 1 to parent activity
                            Intent data = new Intent();
                            // Must run before onBackPressed, which finishes the activity; a result
                            // set after finishing would not reach the caller.
                            setResult(1, data);

                            onBackPressed();
                            dialog.dismiss();
                        } else {
                            onBackPressed();
                            dialog.dismiss();
                        }
                    }
                }).build().show();
            }
        });

        generatePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open generate page
                Intent intent = new Intent(ActivityKeyEdit.this, ActivityGenerate.class);
                // Column 0 marks the first password box. onActivityResult reads "column" from the
                // returned data to choose which box to fill.
                intent.putExtra("column", 0);
                startActivityForResult(intent, 2);  // Call ActivityGenerate with request code 2
                // Transition 8 is used when opening the generator, and 9 when leaving this screen.
                ActivityTransition.animate(ActivityKeyEdit.this, 8);
            }
        });

        generatePassword2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open generate page
                Intent intent = new Intent(ActivityKeyEdit.this, ActivityGenerate.class);
                // Column 1 marks the second password box. Any non-zero column returned goes to
                // that box.
                intent.putExtra("column", 1);
                startActivityForResult(intent, 2);  // Call ActivityGenerate with request code 2
                ActivityTransition.animate(ActivityKeyEdit.this, 8);
            }
        });

        //Tap on category button and show category selection dialog.
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Same keyboard hiding as the save tap, so the picker is not covered.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                categoryDialog = NumberPickerDialog.newBuilder(ActivityKeyEdit.this)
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
                                dialog.dismiss();
                            }
                        }).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling keeps the previous category. Choosing one retints the screen
                        // and updates the label at once, but storage changes only on a later save
                        // or re-encrypt.
                        categoryIndex = categoryDialog.getSelectedValue();
                        applyCategoryTheme(categoryIndex);
                        categoryText.setText(getString(R.string.key_category) + ": " + categoryNames[categoryIndex]);
                        dialog.dismiss();
                    }
                }).build();

                categoryDialog.show();
            }
        });
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_key_edit, menu);

        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;

        switch (item.getItemId()) {
            // The toolbar's back arrow takes the same path as the back key, including its
            // transition.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_reencrypt:
                //Show user to confirm master password to encrypt key entry
                reencryptDialog = PasswordDialog.newBuilder(this)
                        .setTheme(R.style.DialogCardLight)
                        .setTitle(R.string.dialog_title_re_encrypt)
                        .setHintRes(R.string.master_password)
                        .setEmptyErrorRes(R.string.err_master_password_none)
                        .setWindowAnimation(R.style.WindowAnimationDropThrough)
                        .setPositiveText(R.string.button_save)
                        .setPositiveColor(R.color.PURE_YELLOW_500)
                        .setNegativeText(R.string.button_cancel)
                        .setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If validate() returns false, nothing is encrypted or stored.
                        if (reencryptDialog.validate()) {
                            //Encrypt key entry by master password
                            String masterPassword = reencryptDialog.getInput();
                            // Works from the current edit box text, and refuses an empty name
                            // as a save tap does.
                            keyName = editKeyName.getText().toString().trim();
                            // A failed name check closes the password dialog and leaves the name
                            // box showing its error.
                            if (!validateKeyName()) {
                                dialog.dismiss();
                                return;
                            }
                            // Local copies are encrypted here, so the working fields other than
                            // keyName keep their plain text.
                            String encName = keyName;
                            String encAccount = editKeyAccount.getText().toString().trim();
                            String encPassword = editKeyPassword.getText().toString().trim();
                            String encPassword2 = editKeyPassword2.getText().toString().trim();
                            String encUrl = editKeyUrl.getText().toString().trim();
                            String encNote = editKeyNote.getText().toString().trim();
                            //Key entry encrypt processing
                            try {
                                // Same emptiness rule as the save tap: the name is always
                                // encrypted, and other fields only when non-empty.
                                encName = CryptoUtil.encrypt(masterPassword, encName);

                                if (encAccount.length() > 0) {
                                    encAccount = CryptoUtil.encrypt(masterPassword, encAccount);
                                }

                                if (encPassword.length() > 0) {
                                    encPassword = CryptoUtil.encrypt(masterPassword, encPassword);
                                }

                                if (encPassword2.length() > 0) {
                                    encPassword2 = CryptoUtil.encrypt(masterPassword, encPassword2);
                                }

                                if (encUrl.length() > 0) {
                                    encUrl = CryptoUtil.encrypt(masterPassword, encUrl);
                                }

                                if (encNote.length() > 0) {
                                    encNote = CryptoUtil.encrypt(masterPassword, encNote);
                                }
                            } catch (Exception e) {
                                // On failure the dialog closes and keyEntry is left unchanged,
                                // since the setters below are never reached.
                                e.printStackTrace();
                                dialog.dismiss();
                                return;
                            }

                            keyEntry.setName(encName);
                            keyEntry.setAccount(encAccount);
                            keyEntry.setPassword(encPassword);
                            keyEntry.setPassword2(encPassword2);
                            keyEntry.setUrl(encUrl);
                            keyEntry.setNote(encNote);
                            //Update category
                            keyEntry.setCategory(categoryIndex);
                            //Update database record
                            app.getStore().updateKey(keyEntry);
                            //Create intent and set result code 1 to parent activity
                            Intent data = new Intent();
                            // Set before onBackPressed finishes the screen, with the same code 1
                            // the normal save returns.
                            setResult(1, data);

                            onBackPressed();

                            dialog.dismiss();
                        }
                    }
                }).build();

                reencryptDialog.show();
                break;
            default:
                // Menu items not handled above are passed to the superclass, and its answer is
                // returned.
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

}
