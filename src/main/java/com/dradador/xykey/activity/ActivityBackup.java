/*
 * Builds a JSON backup of the whole store and shows it as text, with its length, plus two buttons
 * that copy it to the clipboard or hand it to another app. Keys, categories and safes are read
 * from the store once in onCreate. Each entry is serialized by its own toJson, and the results are
 * gathered into one object next to a version number. The text is fixed after onCreate, and both
 * buttons read it back from the text view instead of rebuilding it.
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

import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.sadsgasdhyheart.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBackup extends BaseActivity {
    private AppNaxy app;
    private Toolbar toolbar;
    private RelativeLayout copyButton;
    private RelativeLayout sendButton;
    private TextView keyJsonView;
    private TextView countView;


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        ActivityTransition.animate(this, 3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        app = (AppNaxy) getApplication();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            setTitle(getText(R.string.activity_title_backup));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        keyJsonView = (TextView)findViewById(R.id.txt_jsonKey);
        countView = (TextView)findViewById(R.id.txt_chatCount);
        copyButton = (RelativeLayout) findViewById(R.id.rlyt_btnCopy);
        sendButton = (RelativeLayout) findViewById(R.id.rlyt_btnSend);


        // The top-level object holds version 5 plus the arrays key_data, category_data and
        // safe_data. Each array keeps the entries in the order the store lists them.
        JSONObject jsonObject = new JSONObject();


        List<KeyEntry> keyData = app.getStore().listKeys();
        JSONArray keyJsonArray = new JSONArray();
        for(int i = 0; i < keyData.size(); i++){
            try{
                // This put uses an explicit index. If toJson throws for entry i, nothing is stored
                // at i, and the next put at i+1 pads that slot with null, so the remaining entries
                // keep their list positions. A failure on the last entry just leaves the array one
                // shorter.
                keyJsonArray.put(i, keyData.get(i).toJson());
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Category> categoryData = app.getStore().listCategories();
        JSONArray categoryJsonArray = new JSONArray();
        for(int i = 0; i < categoryData.size(); i++){
            try{
                categoryJsonArray.put(i, categoryData.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<SafeEntry> safeData = app.getStore().listSafes();
        JSONArray safeJsonArray = new JSONArray();
        for(int i = 0; i < safeData.size(); i++){
            try{
                safeJsonArray.put(i, safeData.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try{
            jsonObject.put("version", 5);
            jsonObject.put("key_data", keyJsonArray);
            jsonObject.put("category_data", categoryJsonArray);
            jsonObject.put("safe_data", safeJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Shows the character count of the serialized text. For example, an empty store gives
        // {"version":5,"key_data":[],"category_data":[],"safe_data":[]}, so 61 is appended after
        // the tip.
        countView.setText(getString(R.string.tips_count) + jsonObject.toString().length());
        keyJsonView.setText(jsonObject.toString());

        copyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Copies exactly the text on screen, not a fresh export. The "label" string is
                // only the clip's description.
                ClipData clip = ClipData.newPlainText("label", keyJsonView.getText());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), getString(R.string.toast_copy), Toast.LENGTH_SHORT).show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Offers the same text to any app that accepts ACTION_SEND for a text type. No
                // chooser is forced, so the system decides how the target is picked.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, keyJsonView.getText());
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
