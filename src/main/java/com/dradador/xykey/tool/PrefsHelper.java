/*
 * Opens the named SharedPreferences file in private mode once, at construction, and reads boolean
 * flags from it, with a missing key read as false.
 */
package com.dradador.xykey.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * the preference helper to help on the preference read and write
 */
public class PrefsHelper {

    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public PrefsHelper(Context context,String name) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences(name,Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public Boolean readBoolean(String key) {
        return preferences.getBoolean(key,false);
    }
}
