/*
 * A tag spinner that can be locked. While disabled, a click opens no dropdown and, unless turned
 * off, shows an error dialog built from the change-tag strings.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class TagSpinner extends AppCompatSpinner {

    private Context mContext;
    private boolean mShouldShowDisabledExplanation;
    private boolean mEnabled;

    public TagSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShouldShowDisabledExplanation = true;
        mEnabled = true;
        mContext = context;
    }

    @Override
    public boolean performClick() {
        if (mEnabled) {
            return super.performClick();
        } else {
            if (mShouldShowDisabledExplanation) {
                showDisabledDialog();
            }
            // Reporting the click as handled keeps the dropdown closed.
            return true;
        }
    }

    public void showDisabledDialog() {
        Resources res = getResources();
        String title = res.getString(R.string.change_tag_dialog_title);
        String message = res.getString(R.string.change_tag_not_allowed_dialog_text);
        DialogsManager.showErrorDialog(mContext, title, message);
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The adapter must already be set and be a TagsAdapter. It is told first and refreshed, so the
     * closed view repaints its disabled background. super.setEnabled is not called, so the state
     * lives only in mEnabled, which isEnabled and performClick read.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        ((TagsAdapter) getAdapter()).setEnabled(isEnabled);
        ((TagsAdapter) getAdapter()).notifyDataSetChanged();
        mEnabled = isEnabled;
    }

    public void setShouldShowDisabledExplanation(boolean shouldShowDisabledExplanation) {
        mShouldShowDisabledExplanation = shouldShowDisabledExplanation;
    }

}
