package com.client.clockpunch;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Finds the activity's toolbar, installs it as the support action bar and shows the title in its
 * own TextView, with a PRO label that starts hidden and can be toggled.
 */
public class CustomToolbar {
    Toolbar mToolbar;

    private TextView mTitleTV;
    private TextView mProTitleTV;

    /**
     * The activity's content view must already be set and contain a view with id toolbar, since
     * the result is dereferenced at once.
     */
    public CustomToolbar(AppCompatActivity activity, String atTitle, boolean enableHomeAsUp) {
        mToolbar = activity.findViewById(R.id.toolbar);
        mTitleTV = (TextView) mToolbar.findViewById(R.id.toolbarTitleTV);
        mProTitleTV = (TextView) mToolbar.findViewById(R.id.proTitleTV);

        //the PRO label is hidden by default
        mProTitleTV.setVisibility(View.GONE);

        activity.setSupportActionBar(mToolbar);
        mTitleTV.setText(atTitle);

        //handling the disable/enable home as up
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null){
            // The built-in title is turned off so only the custom title text shows; home-as-up is
            // only switched on here, never off.
            actionBar.setDisplayShowTitleEnabled(false);

            if(enableHomeAsUp){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    public void setPROTitleVisibility(boolean visible) {
        mProTitleTV.setVisibility((visible)?View.VISIBLE:View.GONE);
    }
}
