package com.client.clockpunch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Renders a selectable period toggle whose look depends on one checked flag: handleChecked redraws
 * the container and thin colour bar on creation and on every setIsChecked call. Checked draws a 1
 * dp black border, insets the bar so the border shows around it, and drops elevation to 0;
 * unchecked removes the border and insets and restores the main elevation. The container colour
 * and stroke width are computed once in the constructor and reused by each redraw.
 */
public class CustomPeriodPickerToggle extends LinearLayout {
    /**
     * Read from a boolean resource; in right-to-left layouts the bar's side inset moves from the
     * left margin to the right.
     */
    private boolean mIsRTL = false;

    private boolean mIsChecked;
    private TextView mPrimaryTitleTV;
    private LinearLayout mMainContainerLL;
    private LinearLayout mThinColorBarLL;

    //vars for storing to save calculations
    private int mMainContainerBGColor;
    private int mStrokeSizePx;

    public CustomPeriodPickerToggle(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_period_picker_toggle, this);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        String primaryTitle = arr.getString(R.styleable.CustomButton_cbPrimaryTitle);
        mIsChecked = arr.getBoolean(R.styleable.CustomButton_cbIsChecked, false);
        arr.recycle();

        mIsRTL = getResources().getBoolean(R.bool.is_right_to_left);

        //assigning the views
        mPrimaryTitleTV = (TextView) findViewById(R.id.primaryTitleCPPTTV);
        mMainContainerLL = (LinearLayout) findViewById(R.id.mainContainerCPPTLL);
        mThinColorBarLL = (LinearLayout) findViewById(R.id.thinColorBarCPPTLL);

        //the outline follows the view bounds
        mMainContainerLL.setOutlineProvider(ViewOutlineProvider.BOUNDS);

        //for save calculations
        mMainContainerBGColor = ContextCompat.getColor(context, R.color.primaryContainerBackground);
        mStrokeSizePx = PTUtils.dpToPx(1, context);
        //------------------------------------------

        //setting data based on user preference
        mPrimaryTitleTV.setText(primaryTitle);

        // Called last so the views and cached values it uses are already assigned.
        handleChecked(mIsChecked);
    }

    public void setPrimaryTitle(String newPrimaryTitle){
        mPrimaryTitleTV.setText(newPrimaryTitle);
    }

    //any time this is called, handle the views for checked
    public void setIsChecked(boolean isChecked){
        mIsChecked = isChecked;
        handleChecked(mIsChecked);
    }

    private void handleChecked(boolean isChecked){
        if(isChecked){
            //inset the thin color bar by the stroke size so the border stays visible
            LayoutParams layoutParams = (LayoutParams)mThinColorBarLL.getLayoutParams();
            // For example, if 1 dp is 3 px in left-to-right, margins are (3, 3, 0, 3): top, bottom
            // and left are inset while the right side touches the content.
            layoutParams.setMargins(mIsRTL?0:mStrokeSizePx, mStrokeSizePx, mIsRTL?mStrokeSizePx:0, mStrokeSizePx);
            mThinColorBarLL.setLayoutParams(layoutParams);

            // A fresh GradientDrawable is built on each call, so no drawable state carries over
            // between checked and unchecked.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(mMainContainerBGColor);
            shape.setStroke(mStrokeSizePx, Color.BLACK);
            mMainContainerLL.setBackground(shape);

            setElevation(0);//so that this toggle is different from others visually
        }else{
            LayoutParams layoutParams = (LayoutParams)mThinColorBarLL.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            mThinColorBarLL.setLayoutParams(layoutParams);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(mMainContainerBGColor);
            mMainContainerLL.setBackground(shape);

            // Elevation is applied to this whole toggle, not only to the container.
            setElevation(getResources().getDimension(R.dimen.main_elevation));
        }
    }

    public void setThinColorBarBackgroundResource(int newBackground) {
        mThinColorBarLL.setBackgroundResource(newBackground);
    }
}
