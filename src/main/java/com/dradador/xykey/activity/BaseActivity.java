/*
 * Shared AppCompatActivity parent for the app's screens, adding no behavior itself.
 */
package com.dradador.xykey.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
