package com.client.clockpunch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Inflates a message container and, on each showToast call, sets the text and hands the container
 * to AnimationManager with a 1000 ms fade duration and a 2000 ms display duration.
 */
public class CustomToast extends LinearLayout {
    private static final long DISPLAY_DURATION = 2000L;
    private static final long FADE_IN_OUT_DURATION = 1000L;

    private final LinearLayout mToastContainerLL;
    private final TextView mToastMessageTV;

    public CustomToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_toast, this);

        //assigning the reference of the views
        mToastContainerLL = (LinearLayout) findViewById(R.id.toastContainerLL);
        mToastMessageTV = (TextView) findViewById(R.id.toastMessageTV);
    }

    /**
     * Each call overwrites the current message before requesting the animation.
     */
    public void showToast(String val) {
        mToastMessageTV.setText(val);
        AnimationManager.doToastAnimation(mToastContainerLL, FADE_IN_OUT_DURATION, DISPLAY_DURATION);
    }
}
