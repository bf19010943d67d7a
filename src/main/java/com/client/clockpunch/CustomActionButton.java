/*
 * Inflates a compound button layout and, when the cbIcon attribute of the CustomButton styleable
 * is set, replaces the image in its icon view; it holds no other state.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Without a cbIcon attribute, the layout's own image stays.
 */
public class CustomActionButton extends LinearLayout {
    private ImageView mIconIV;

    public CustomActionButton(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_action_button, this);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        Drawable icon = arr.getDrawable(R.styleable.CustomButton_cbIcon);
        // Recycling right after reading returns the TypedArray to the framework; the Drawable was
        // already pulled out, so it stays usable.
        arr.recycle();

        //assigning the views
        mIconIV = (ImageView) findViewById(R.id.iconCABIV);

        //setting data based on user preference
        if(icon != null) mIconIV.setImageDrawable(icon);
    }
}
