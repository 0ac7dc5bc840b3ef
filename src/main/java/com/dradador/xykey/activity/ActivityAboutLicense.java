/*
 * Shows the license screen from a fixed layout, with the toolbar as the action bar, an up arrow
 * and a title. The up arrow is sent through onBackPressed, so it leaves with the same transition
 * as the back key.
 */
package com.dradador.xykey.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dradador.xykey.tool.ActivityTransition;
import com.sadsgasdhyheart.R;

public class ActivityAboutLicense extends BaseActivity {


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Runs after super.onBackPressed() has started finishing the activity, so the transition
        // animates this exit. Every screen shown here passes the same argument 3.
        ActivityTransition.animate(this, 3);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_license);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(getText(R.string.activity_title_about_license));
        }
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
