/*
 * Shows a static guide layout under a toolbar whose up arrow leaves the screen the same way as the
 * back key.
 */
package com.dradador.xykey.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dradador.xykey.tool.ActivityTransition;
import com.sadsgasdhyheart.R;

public class ActivityGuide extends BaseActivity {

    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransition.animate(this, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_guide));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so the up arrow and the back key share one transition;
        // other items fall through to the superclass, and its result is returned.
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
