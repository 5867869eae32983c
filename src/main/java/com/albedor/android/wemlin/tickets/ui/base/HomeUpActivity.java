package com.albedor.android.wemlin.tickets.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Activity base class that navigates back when the home button of the action bar is pressed.
 */
public abstract class HomeUpActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The action bar home button behaves like the back button instead of navigating to a parent
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
