package com.client.clockpunch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Inflates a list-style button with primary and secondary titles, an icon and a coloured bar,
 * filled from CustomButton attributes at creation and updatable through its setters. When no icon
 * is given, the icon view is removed and the bar is resized to a thin fixed width matching its
 * parent's height.
 */
public class CustomIconButton extends LinearLayout {
    private TextView mPrimaryTitleTV;
    private TextView mSecondaryTitleTV;
    private ImageView mIconIV;
    private LinearLayout mColoredBarLL;

    public CustomIconButton(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_icon_button, this);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        String primaryTitle = arr.getString(R.styleable.CustomButton_cbPrimaryTitle);
        String secondaryTitle = arr.getString(R.styleable.CustomButton_cbSecondaryTitle);
        Drawable icon = arr.getDrawable(R.styleable.CustomButton_cbIcon);
        arr.recycle();

        //assigning the views
        mPrimaryTitleTV = (TextView) findViewById(R.id.primaryTitleCIBTV);
        mSecondaryTitleTV = (TextView) findViewById(R.id.secondaryTitleCIBTV);
        mIconIV = (ImageView) findViewById(R.id.iconCIBIV);
        mColoredBarLL = (LinearLayout) findViewById(R.id.coloredBarLL);

        //setting data based on user preference
        mPrimaryTitleTV.setText(primaryTitle);
        if(secondaryTitle != null) mSecondaryTitleTV.setText(secondaryTitle);

        if(icon != null) {
            mIconIV.setImageDrawable(icon);
        }else{
            //without an icon, the colored bar gets a thin fixed width
            mIconIV.setVisibility(View.GONE);
            // The new LayoutParams replace the bar's existing ones entirely, so any margins or
            // weight set for it in XML are dropped.
            mColoredBarLL.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.punching_thin_color_list_item_width), LayoutParams.MATCH_PARENT));
        }
    }

    public void setPrimaryTitle(String newPrimaryTitle){
        mPrimaryTitleTV.setText(newPrimaryTitle);
    }

    public void setSecondaryTitle(String newSecondaryTitle) { mSecondaryTitleTV.setText(newSecondaryTitle); }

    /**
     * Sets the background of the coloured bar, not of the icon view.
     */
    public void setIconBackgroundResource(int newBackground) {mColoredBarLL.setBackgroundResource(newBackground);}
}
