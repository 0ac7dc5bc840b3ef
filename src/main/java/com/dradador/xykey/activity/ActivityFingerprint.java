/*
 * Adds, deletes and shows a single stored master record, and reveals its plain value after a
 * fingerprint match. onCreate fills the text view from the application's store and wires the
 * button to an add or a delete dialog, depending on whether a master record exists. If fingerprint
 * hardware is present, onCreate also starts one authentication whose success callback decrypts the
 * record into the same text view. The record pairs a random 16-character key (question) with the
 * input encrypted under that key (result), and both the delete check and the reveal rely on that
 * pairing. The shared cancellation signal ends pending authentication when the user leaves.
 */
package com.dradador.xykey.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.xykey.adapter.PasswordDialog;
import com.dradador.xykey.model.SafeRecord;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

public class ActivityFingerprint extends BaseActivity {

    private TextView                masterPasswordText;
    private RelativeLayout          buttonLayout;

    /**
     * Holds the dialog most recently built by the button, so its positive listeners can read the
     * typed input through the outer reference; the listener's own parameter is only a
     * DialogInterface.
     */
    private PasswordDialog          dialog;
    private AppNaxy                 app;
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Created eagerly so onBackPressed and onDestroy can cancel it even when no authentication was
     * started; onCreate replaces it if it is already cancelled.
     */
    private CancellationSignal       cancellationSignal = new CancellationSignal();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransition.animate(this, 3);

        // Cancelling stops any fingerprint listening still running; onDestroy cancels again, which
        // covers exits that do not go through the back button.
        cancellationSignal.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancellationSignal.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_fingerprint));
        }

        masterPasswordText = (TextView)     findViewById(R.id.tv_masterPassword);
        buttonLayout       = (RelativeLayout)findViewById(R.id.rlyt_btnSet);

        // The application object owns the store that every branch below reads and writes.
        app = (AppNaxy)this.getApplication();
        // Until the fingerprint is verified only the stored encrypted value is shown
        if(app.getStore().hasMaster()) {
            SafeRecord record = app.getStore().loadMaster();
            masterPasswordText.setText(record.getResult());

        } else {
            masterPasswordText.setText(getText(R.string.master_password));
        }

        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again on each click, because the add and delete listeners change whether
                // a master exists, so the same button switches between the two dialogs.
                if(app.getStore().hasMaster()) {
                    dialog  = PasswordDialog.newBuilder(ActivityFingerprint.this)
                            .setTheme(R.style.DialogCardLight)
                            .setTitle(R.string.dialog_title_master_delete)
                            .setHintRes(R.string.master_password)
                            .setEmptyErrorRes(R.string.err_master_password_must)
                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                            .setPositiveText(R.string.button_delete)
                            .setPositiveColor(R.color.PURE_RED_500)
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
                                    // The outer field is read here because the DialogInterface
                                    // parameter shadows it.
                                    String password = ActivityFingerprint.this.dialog.getInput();

                                    SafeRecord record = app.getStore().loadMaster();
                                    try {
                                        // The typed text is encrypted under the stored key and
                                        // compared with the stored result, so a match means the
                                        // same input was given when the record was saved.
                                        password = CryptoUtil.encrypt(record.getQuestion(), password);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (password.equals(record.getResult())) {
                                        // After deleting, the text view returns to the placeholder
                                        // string and the next click offers the add dialog.
                                        app.getStore().deleteMaster();
                                        masterPasswordText.setText(getText(R.string.master_password));

                                    } else {
                                        Toast.makeText(ActivityFingerprint.this, getApplicationContext().getText(R.string.toast_err_master_password), Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();

                } else {
                    dialog = PasswordDialog.newBuilder(ActivityFingerprint.this)
                            .setTheme(R.style.DialogCardLight)
                            .setTitle(R.string.dialog_title_master_add)
                            .setHintRes(R.string.master_password)
                            .setEmptyErrorRes(R.string.err_master_password_must)
                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                            .setPositiveText(R.string.button_add)
                            .setPositiveColor(R.color.PURE_BLUE_500)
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
                                    String password = ActivityFingerprint.this.dialog.getInput();

                                    // Empty input is rejected with a toast and nothing is saved.
                                    if (password.length() > 0) {
                                        SafeRecord safeRecord = new SafeRecord();
                                        // A fresh 16-character key from the type-3 generator is
                                        // stored as the question, so each saved master carries its
                                        // own key for later comparison and decryption.
                                        String key = ActivityTransition.randomPasswordType3(16);
                                        try {
                                            password = CryptoUtil.encrypt(key, password);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        safeRecord.setQuestion(key);
                                        safeRecord.setResult(password);
                                        safeRecord.setLevel(1);
                                        app.getStore().saveMaster(safeRecord);

                                        // Shows the encrypted result, the same form onCreate shows
                                        // for an existing master before a fingerprint is verified.
                                        masterPasswordText.setText(safeRecord.getResult());

                                    } else {
                                        Toast.makeText(ActivityFingerprint.this, getApplicationContext().getText(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                                    }

                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                }
            }
        });

        fingerprintManager = FingerprintManagerCompat.from(this);
        // Without fingerprint hardware no authentication starts, and the screen only offers add
        // and delete.
        if (fingerprintManager.isHardwareDetected()) {
            // A signal stays cancelled once cancelled, so a fresh one is made before it is handed
            // to authenticate.
            if (cancellationSignal.isCanceled()) {
                cancellationSignal = new CancellationSignal();
            }

            // No crypto object, flags 0 and no handler are passed, so the callbacks only report
            // whether a fingerprint matched.
            fingerprintManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback(){
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);

                    // An error ends this listening session; it is only started again when onCreate
                    // runs.
                    cancellationSignal.cancel();
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);

                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.toast_success_auth), Toast.LENGTH_SHORT).show();

                    // Listening ends after the first success, so a later touch does not run the
                    // reveal again.
                    cancellationSignal.cancel();

                    // With no stored master the toast is the only effect.
                    if(app.getStore().hasMaster()) {
                        SafeRecord record = app.getStore().loadMaster();
                        // Starts empty, so a decryption that throws leaves the text view blank.
                        String password = "";
                        try {
                            // The stored question serves as the key that turns the stored result
                            // back into the plain master value.
                            password = CryptoUtil.decrypt(record.getQuestion(), record.getResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        masterPasswordText.setText(password);

                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                    // A non-matching fingerprint only shows a toast; listening continues until
                    // success, error or cancellation.
                    Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.toast_err_auth), Toast.LENGTH_SHORT).show();
                }
            }, null);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same transition and
        // cancellation as the back key; other items go to the superclass, whose result is
        // returned.
        boolean flag = true;

        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
