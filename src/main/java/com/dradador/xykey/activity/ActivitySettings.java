/*
 * Settings screen whose rows open the category, fingerprint, security question and export screens,
 * and which can change the master password or wipe the stored data. Changing the password decrypts
 * every stored key field and category name with the current password from the application object,
 * re-encrypts each with the new one and writes it back, then makes the new password the session
 * value. After a password change, a wipe, or a category screen that returns result 1 for request
 * code 3, this screen sets result 1 for its own caller. Only the password change requires the
 * application to hold a password.
 */
package com.dradador.xykey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradador.xykey.adapter.PasswordDialog;
import com.dradador.xykey.adapter.MessageDialog;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;

import java.util.List;

public class ActivitySettings extends BaseActivity {
    private AppNaxy app;
    private PrefsHelper preferences;
    private PasswordDialog changePasswordDialog;
    private RelativeLayout categoryButton;
    private RelativeLayout fingerprintButton;
    private RelativeLayout safeQuestionButton;
    private RelativeLayout exportButton;
    private RelativeLayout changePasswordButton;
    private RelativeLayout clearDataButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_settings));
        }
        app = (AppNaxy) getApplication();
        preferences = new PrefsHelper(this,"setinfo");
        categoryButton = (RelativeLayout)findViewById(R.id.btn_categorySet);
        fingerprintButton = (RelativeLayout)findViewById(R.id.btn_fingerprintSet);
        safeQuestionButton = (RelativeLayout)findViewById(R.id.btn_safeQuestion);
        exportButton = (RelativeLayout)findViewById(R.id.btn_originExport);
        changePasswordButton = (RelativeLayout)findViewById(R.id.btn_changeMasterPassword);
        clearDataButton = (RelativeLayout)findViewById(R.id.btn_clearData);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityCategory.class);
                // Request code 3 lets onActivityResult forward the category screen's result.
                startActivityForResult(intent, 3);
                ActivityTransition.animate(ActivitySettings.this, 2);
            }
        });
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityFingerprint.class);
                // Plain startActivity, so no result from this screen is checked.
                startActivity(intent);
                ActivityTransition.animate(ActivitySettings.this, 2);
            }
        });
        safeQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivitySafeQuestion.class);
                startActivity(intent);
                ActivityTransition.animate(ActivitySettings.this, 2);
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySettings.this, ActivityExport.class);
                startActivity(intent);
                ActivityTransition.animate(ActivitySettings.this, 2);
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-encryption needs the current password, so without one only a toast is shown.
                if (app.hasValue()) {
                    changePasswordDialog = PasswordDialog.newBuilder(ActivitySettings.this)
                            .setTheme(R.style.DialogCardLight)
                            .setTitle(R.string.column_change_master_password)
                            .setHintRes(R.string.master_password)
                            .setEmptyErrorRes(R.string.err_master_password_none)
                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                            .setPositiveText(R.string.button_change)
                            .setPositiveColor(R.color.PURE_YELLOW_500)
                            .setNegativeText(R.string.button_cancel)
                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When validation fails, nothing is rewritten and the
                                    // application value is kept.
                                    if (changePasswordDialog.validate()) {
                                        // Re-encrypt every stored field with the new master password
                                        List<KeyEntry> keys = app.getStore().listKeys();
                                        // Captured before the loops. The application value changes
                                        // only after both loops finish.
                                        String oldKey = app.getValue();
                                        String newKey = changePasswordDialog.getInput();
                                        for (int i = 0; i < keys.size(); i++) {
                                            KeyEntry entry = keys.get(i);
                                            try {
                                                // A name that does not decrypt with the old key
                                                // throws here, before any field is changed, so the
                                                // catch leaves that entry as it was and the loop
                                                // moves on.
                                                CryptoUtil.decrypt(oldKey, entry.getName());
                                                String new_name = CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getName()));
                                                // Empty fields stay empty rather than becoming
                                                // ciphertext. The name has no such check and is
                                                // always re-encrypted.
                                                String new_account = entry.getAccount().length() > 0 ? CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getAccount())) : "";
                                                String new_password = entry.getPassword().length() > 0 ? CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getPassword())) : "";
                                                String new_password2 = entry.getPassword2().length() > 0 ? CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getPassword2())) : "";
                                                String new_url = entry.getUrl().length() > 0 ? CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getUrl())) : "";
                                                String new_note = entry.getNote().length() > 0 ? CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, entry.getNote())) : "";

                                                entry.setName(new_name);
                                                entry.setAccount(new_account);
                                                entry.setPassword(new_password);
                                                entry.setPassword2(new_password2);
                                                entry.setUrl(new_url);
                                                entry.setNote(new_note);
                                                // Each entry is written on its own, so entries that
                                                // threw keep the old key's ciphertext while the rest
                                                // use the new one.
                                                app.getStore().updateKey(entry);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        List<Category> cats = app.getStore().listCategories();
                                        for (int i = 0; i < cats.size(); i++) {
                                            Category category = cats.get(i);
                                            try {
                                                // Same empty-field rule as for keys, and a category
                                                // that fails keeps its old ciphertext.
                                                String new_name = category.getName().length() > 0 ?CryptoUtil.encrypt(newKey, CryptoUtil.decrypt(oldKey, category.getName())) : "";
                                                category.setName(new_name);
                                                app.getStore().updateCategory(category);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        // The session goes on under the new password.
                                        app.setValue(newKey);
                                        Intent intent = new Intent();
                                        // Set before onBackPressed finishes the activity, so the
                                        // caller receives result 1.
                                        setResult(1, intent);
                                        onBackPressed();
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .build();
                    changePasswordDialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.builder(ActivitySettings.this)
                        .setTheme(R.style.DialogCard)
                        .setTitle(R.string.dialog_title_clear_data)
                        .setWindowAnimation(R.style.WindowAnimationDropThrough)
                        .setMessageRes(R.string.dialog_content_clear_data)
                        .setPositiveTextRes(R.string.button_ok)
                        .setPositiveColorRes(R.color.PURE_RED_500)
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
                                // Runs only from the confirmation dialog's positive button, and
                                // unlike the password change it needs no master password.
                                app.getStore().resetTables();
                                Intent intent = new Intent();
                                // Result 1 is set before finishing so the caller receives it.
                                setResult(1, intent);
                                onBackPressed();
                                dialog.dismiss();
                            }

                        })
                        .build()
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only result 1 from the category screen. Any other result leaves this screen's
        // result unset.
        if (requestCode == 3 && resultCode == 1) {
            Intent intent = new Intent();
            setResult(1, intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow goes through onBackPressed so the exit transition runs.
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
        ActivityTransition.animate(this, 3);
    }
}
