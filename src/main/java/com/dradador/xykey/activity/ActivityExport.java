/*
 * Shows every stored key entry as decrypted plain text, one block per entry, with buttons to copy
 * the text or send it to another app. Each field is decrypted with the master key held when the
 * screen opens. The text is built once in onCreate, and the buttons read it back from the view.
 */
package com.dradador.xykey.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.sadsgasdhyheart.R;

import java.util.List;

public class ActivityExport extends BaseActivity {
    private AppNaxy app;
    private Toolbar toolbar;
    private RelativeLayout copyButton;
    private RelativeLayout sendButton;
    private TextView exportText;


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        ActivityTransition.animate(this, 3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        app = (AppNaxy) getApplication();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            setTitle(getText(R.string.activity_title_export));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        exportText = (TextView)findViewById(R.id.txt_jsonKey);
        copyButton = (RelativeLayout) findViewById(R.id.rlyt_btnCopy);
        sendButton = (RelativeLayout) findViewById(R.id.rlyt_btnSend);


        List<KeyEntry> keyData = app.getStore().listKeys();
        // This one key decrypts every field of every entry; a field that fails to decrypt throws
        // and is handled by the catch below.
        String masterKey = app.getValue();
        String text = "";

        for(KeyEntry entry: keyData){
            try {
                // The name line is always written, even for an empty name; the other fields get a
                // line only when their stored text is non-empty. For example, an entry with only a
                // name and a password yields two lines followed by a blank line.
                text = text + getString(R.string.key_name) + ":  " + CryptoUtil.decrypt(masterKey, entry.getName()) + "\n";
                if(entry.getAccount().length() > 0)
                    text = text + getString(R.string.key_account) + ":  " + CryptoUtil.decrypt(masterKey, entry.getAccount()) + "\n";
                if(entry.getPassword().length() > 0)
                    text = text + getString(R.string.key_password) + ":  " + CryptoUtil.decrypt(masterKey, entry.getPassword()) + "\n";
                if(entry.getPassword2().length() > 0)
                    text = text + getString(R.string.key_password2) + ":  " + CryptoUtil.decrypt(masterKey, entry.getPassword2()) + "\n";
                if(entry.getUrl().length() > 0)
                    text = text + getString(R.string.key_url) + ":  " + CryptoUtil.decrypt(masterKey, entry.getUrl()) + "\n";
                if(entry.getNote().length() > 0)
                    text = text + getString(R.string.key_note) + ":  " + CryptoUtil.decrypt(masterKey, entry.getNote()) + "\n";
                // The blank line separates entries. Because text grows field by field, a failure
                // part way through keeps the lines already appended for that entry and drops only
                // the rest, including this separator.
                text = text + "\n";
            } catch (Exception ex) {
                // entries that fail to decrypt are skipped
            }
        }
        // With no entries, or none whose name decrypts, the view shows empty text.
        exportText.setText(text);

        copyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Copies the text on screen as a plain-text clip; "label" is only the clip's
                // description.
                ClipData clip = ClipData.newPlainText("label", exportText.getText());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Hands the same plain text to whichever app accepts ACTION_SEND for a text type.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, exportText.getText());
                sendIntent.setType("text/*");
                startActivity(sendIntent);
            }
        });



    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }
}
