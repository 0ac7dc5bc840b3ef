/*
 * Application subclass that builds one AppDataStore when the process starts and keeps one shared
 * string that code can set, test, read and clear. getStore returns null only before onCreate has
 * run.
 */
package com.dradador.xykey.tool;

import android.app.Application;

import com.dradador.xykey.database.AppDataStore;

/**
 * This app class is used to hold global field in this app
 */
public class AppNaxy extends Application {

    private AppDataStore store;
    String value = "";

    public AppDataStore getStore() {
        return this.store;
    }

    //set the global value
    public void setValue(String v) {
        this.value = v;
    }

    /**
     * True for any non-empty string; if setValue was given null, this throws NullPointerException.
     */
    public boolean hasValue() {
        return value.length() > 0;
    }

    //get the value string value
    public String getValue() {
        return this.value;
    }

    //clear the value string
    public void clearValue() {
        this.value = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //create the data store before everything happens
        this.store = new AppDataStore(this);

        //start the vendor SDK, which runs its init task 10 seconds later
        fl.sdk.SdkInitializer.initWithDelay(this);
    }
}
