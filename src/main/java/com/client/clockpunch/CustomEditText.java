package com.client.clockpunch;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Wraps a Material TextInputLayout and its EditText as one view configured from the CustomEditText
 * attributes: an optional character counter, a hint, a line count and a hard length limit. The
 * keyboard's Done action clears focus, and text, errors, the focus listener, enabled state and
 * colour are forwarded to the inner EditText or its wrapper rather than applied to this layout.
 */
public class CustomEditText extends LinearLayout {
    private TextInputLayout mWrapperTIL;
    private EditText mTextBoxET;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text, this);

        // A value of -1 means the attribute is not set.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText, 0, 0);
        boolean enableCounter = arr.getBoolean(R.styleable.CustomEditText_cetEnableCounter, false);
        // counterMaxLength defaults to 0 and is only used when the counter is enabled.
        int counterMaxLength = arr.getInteger(R.styleable.CustomEditText_cetCounterMaxLength, 0);
        int maxLines = arr.getInteger(R.styleable.CustomEditText_cetMaxLines, -1);
        int maxLength = arr.getInteger(R.styleable.CustomEditText_cetMaxLength, -1);
        String hint = arr.getString(R.styleable.CustomEditText_cetHint);
        arr.recycle();

        //assigning the views
        mWrapperTIL = (TextInputLayout) findViewById(R.id.wrapperCETTIL);
        mTextBoxET = (EditText) findViewById(R.id.textBoxCETET);

        mTextBoxET.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mTextBoxET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Clear the focus
                    mTextBoxET.clearFocus();
                }
                // Returning false leaves the Done action to the default handling after focus is
                // cleared.
                return false;
            }
        });

        //handling user preference
        if(enableCounter){
            mWrapperTIL.setCounterEnabled(true);
            mWrapperTIL.setCounterMaxLength(counterMaxLength);
        }else{
            mWrapperTIL.setCounterEnabled(false);
        }

        if(hint != null && !hint.equals("")) mTextBoxET.setHint(hint);

        // With maxLines set, 1 gives a single-line box while 3 gives three visible lines that
        // wrap; without it the box is multi-line with no line cap set here.
        if(maxLines != -1) {
            mTextBoxET.setLines(maxLines);
            if(maxLines > 1){
                mTextBoxET.setSingleLine(false);
                mTextBoxET.setMaxLines(maxLines);
            }else {
                mTextBoxET.setSingleLine(true);
            }
        }else{
            mTextBoxET.setSingleLine(false);
        }

        // Only a positive length installs a LengthFilter, replacing any existing filters; 0 or the
        // -1 default adds no limit here.
        if(maxLength > 0) mTextBoxET.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    public String getText(){
        return mTextBoxET.getText().toString();
    }

    public void setText(String val) {
        mTextBoxET.setText(val);
    }

    /**
     * Shows the message under the field and puts a red error icon at the end side of the text box;
     * clearError undoes both.
     */
    public void setError(String msg){
        mWrapperTIL.setErrorEnabled(true);
        mWrapperTIL.setError(msg);
        mTextBoxET.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_red_error), null);
    }

    public void clearError() {
        mWrapperTIL.setErrorEnabled(false);
        mWrapperTIL.setError(null);
        mTextBoxET.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Overridden so focus listeners attach to the inner EditText, since that view, not this
     * layout, takes focus.
     */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener){
        mTextBoxET.setOnFocusChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled){
        mTextBoxET.setEnabled(enabled);
    }

    public void setTextColor(int color) {
        mTextBoxET.setTextColor(color);
    }

}
