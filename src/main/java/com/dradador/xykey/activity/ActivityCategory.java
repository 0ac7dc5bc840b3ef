/*
 * Lists the key categories and lets the user rename a category or change its color. Each edit is
 * written back to the store and the list is reloaded. onCreate sets up the RecyclerView, reads the
 * master key into masterKey, and then builds the adapter, whose two click listeners open a name
 * dialog or a color dialog. Before either dialog opens, the tapped category's stored name is
 * test-decrypted with the current key. A failing name always blocks renaming, but blocks
 * recoloring only when the lock_mode preference is on. Each confirmed edit sets result code 1.
 */
package com.dradador.xykey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.dradador.xykey.adapter.ColorTagDialog;
import com.dradador.xykey.adapter.KeyCategoryAdapter;
import com.dradador.xykey.adapter.PasswordDialog;
import com.dradador.xykey.model.Category;
import com.dradador.xykey.tool.ActivityTransition;
import com.dradador.xykey.tool.AppNaxy;
import com.dradador.xykey.tool.CryptoUtil;
import com.dradador.xykey.tool.PrefsHelper;
import com.sadsgasdhyheart.R;

public class ActivityCategory extends BaseActivity {
    private AppNaxy app;
    /**
     * Read once in onCreate. Names are encrypted and the list is reloaded with this copy, while
     * the tap checks read app.getValue() again each time.
     */
    private String masterKey = "";
    private RecyclerView recyclerView;
    private PrefsHelper preferences;
    private KeyCategoryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PasswordDialog inputDialog;
    private ColorTagDialog colorDialog;


    /**
     * Needs recyclerView, app, preferences and masterKey to be set already, so onCreate calls it
     * last. The listeners look the category up by adapter position at click time, and again when
     * the dialog is confirmed.
     */
    private void setupAdapter(){
        adapter = new KeyCategoryAdapter(
                    this,
                    app.getStore(),
                    new KeyCategoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(final int position) {
                            // With no master key held, no dialog opens and the user only sees a
                            // toast.
                            if (app.hasValue()) {
                                String key = app.getValue();
                                boolean check = true;
                                try{
                                    // An empty name has nothing to decrypt, so it passes. Any
                                    // exception from decrypt means the current key cannot read
                                    // this category's name, and check turns false.
                                    if(adapter.getCategory(position).getName().length()>0){
                                        CryptoUtil.decrypt(key, adapter.getCategory(position).getName());
                                    }
                                } catch (Exception ex) {
                                    check = false;
                                }
                                // Renaming is offered only when the current key can read the
                                // existing name; otherwise a wrong-password toast is shown
                                // instead.
                                if(check) {
                                    inputDialog = PasswordDialog.newBuilder(ActivityCategory.this)
                                            .setTheme(R.style.DialogCardLight)
                                            .setTitle(R.string.dialog_title_key_category_name)
                                            .setHintRes(R.string.name)
                                                    .setEmptyErrorRes(R.string.err_name_none)
                                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                                                    //设置确认键
                                            .setPositiveText(R.string.button_ok)
                                            .setPositiveColor(R.color.PURE_BLUE_500)
                                            .setNegativeText(R.string.button_cancel)
                                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    String name = inputDialog.getInput();
                                                    Category category = adapter.getCategory(position);
                                                    try {
                                                        // A non-empty name is stored encrypted with
                                                        // masterKey, and an empty one is stored as the empty
                                                        // string, which matches the length check that skips
                                                        // decryption above. If encrypt throws, the trace is
                                                        // printed and name is saved with the text as typed.
                                                        if(name.length()>0){
                                                            name = CryptoUtil.encrypt(masterKey, name);
                                                        }
                                                    } catch (Exception ex){
                                                        ex.printStackTrace();
                                                    }
                                                    category.setName(name);
                                                    // Every rename also sets the level to 1, whatever it
                                                    // was before.
                                                    category.setLevel(1);
                                                    app.getStore().updateCategory(category);
                                                    // Reloads the list with masterKey, the key read in
                                                    // onCreate, so the new name is shown under the same
                                                    // key it was just encrypted with.
                                                    adapter.updateCategories(masterKey);
                                                    Intent intent = new Intent();
                                                    // Result code 1 with an empty Intent reaches the
                                                    // launching activity when this screen finishes. It
                                                    // is set only after a confirmed edit, so leaving
                                                    // without one keeps the default canceled result.
                                                    setResult(1, intent);

                                                    dialogInterface.dismiss();

                                                }
                                            })
                                            .build();
                                    inputDialog.show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_err_master_password), Toast.LENGTH_SHORT).show();
                                }

                            } else{
                                Toast.makeText(getApplicationContext(), getString(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new KeyCategoryAdapter.OnCategoryClickListener() {
                        @Override
                        public void onCategoryClick(final int position) {
                            if (app.hasValue()) {
                                boolean check = true;
                                String key = app.getValue();
                                try{
                                    // Runs the same decryption test as renaming, but a failure
                                    // blocks recoloring only when lock_mode reads true. With
                                    // lock_mode off, check stays true and the color dialog opens
                                    // even for a name the key cannot read.
                                    if(adapter.getCategory(position).getName().length()>0){
                                        CryptoUtil.decrypt(key, adapter.getCategory(position).getName());
                                    }
                                }catch (Exception ex){
                                    if(preferences.readBoolean("lock_mode")){
                                        check = false;
                                    }
                                }

                                if (check) {
                                    // The dialog starts on the category's current color, read at
                                    // the moment of the tap.
                                    colorDialog = ColorTagDialog.newBuilder(ActivityCategory.this)
                                            .setTheme(R.style.DialogCardLight)
                                            .setTitle(R.string.dialog_title_category_color)
                                            .setWindowAnimation(R.style.WindowAnimationDropThrough)
                                            .setColorName(adapter.getCategory(position).getColor())
                                            .setPositiveText(R.string.button_ok)
                                            .setPositiveColor(R.color.PURE_BLUE_500)
                                            .setNegativeText(R.string.button_cancel)
                                            .setNegativeListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Category category = adapter.getCategory(position);
                                                    // Only the color changes. The name is written back
                                                    // as it was, so an encrypted name stays untouched.
                                                    category.setColor(colorDialog.getSelectedColor());

                                                    app.getStore().updateCategory(category);
                                                    adapter.updateCategories(masterKey);
                                                    Intent intent = new Intent();
                                                    setResult(1, intent);

                                                    dialogInterface.dismiss();

                                                }
                                            })
                                            .build();
                                    colorDialog.show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.toast_err_master_password), Toast.LENGTH_SHORT).show();
                                }
                            } else{
                                Toast.makeText(getApplicationContext(), getString(R.string.err_master_password_must), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                );


        //绑定适配器
        recyclerView.setAdapter(adapter);
        // Fills the list once at setup; later reloads happen only after a confirmed edit.
        adapter.updateCategories(masterKey);
    }




    @Override
    public void onBackPressed(){
        super.onBackPressed();
        ActivityTransition.animate(this, 3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_category));
        }

        // The list needs a layout manager before it can show rows. A vertical LinearLayoutManager
        // gives one category per row.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        app = (AppNaxy) getApplication();
        // The "setinfo" preferences file is where lock_mode is read from on each color tap.
        preferences = new PrefsHelper(this, "setinfo");
        // Must be read before setupAdapter, because setupAdapter loads the list with this value.
        masterKey = app.getValue();

        setupAdapter();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        switch (item.getItemId()){
            // The toolbar's up arrow takes the same path as the back key, so both finish with the
            // transition. Other items fall through to the superclass, and its result is returned.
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
