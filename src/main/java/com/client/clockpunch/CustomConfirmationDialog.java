/*
 * Builds a non-cancelable Dialog from a fixed layout with a title, a message, one or two buttons
 * and optional colouring of the positive button; by default both buttons just dismiss it. Callers
 * can then change the message, replace either button's click listener, change cancelability and
 * call showDialog. Replacing a listener drops the default dismiss, so the new listener must
 * dismiss the dialog itself if needed.
 */
package com.client.clockpunch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

//displays a confirmation dialog with a title, a message and positive/negative buttons
public class CustomConfirmationDialog {
    Dialog mDialog;
    TextView mMessageTV;
    Button mPositiveB;
    Button mNegativeB;

    public CustomConfirmationDialog(Context context, String atTitle, String atMessage, boolean includeNegativeButton, String atPositiveButtonMessage, String atNegativeButtonMessage, boolean useAccentColor, boolean useDangerColor) {
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.custom_confirmation_dialog);

        TextView titleTV = (TextView) mDialog.findViewById(R.id.dialogTitleTV);
        mMessageTV = (TextView) mDialog.findViewById(R.id.dialogBodyTV);
        mPositiveB = (Button) mDialog.findViewById(R.id.dialogPositiveB);
        mNegativeB = (Button) mDialog.findViewById(R.id.dialogNegativeB);

        //including the buttons as per the requirements
        mPositiveB.setText(atPositiveButtonMessage);
        // When the negative button is left out it is hidden with GONE, so it takes no space, and
        // its text argument is ignored.
        if(!includeNegativeButton){
            mNegativeB.setVisibility(View.GONE);
        }else{
            mNegativeB.setText(atNegativeButtonMessage);
        }

        // Both colours may be requested; accent is applied second, so it overrides danger when
        // both flags are true.
        if(useDangerColor) setColorToPositiveButton(context, ContextCompat.getColor(context, R.color.colorDanger));
        if(useAccentColor) setColorToPositiveButton(context, ContextCompat.getColor(context, R.color.colorAccent));

        //assigning the received texts
        titleTV.setText(atTitle);
        mMessageTV.setText(atMessage);

        View.OnClickListener btnClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        };
        mPositiveB.setOnClickListener(btnClickListener);
        mNegativeB.setOnClickListener(btnClickListener);

        //have to explicitly call this otherwise user can dismiss the dialog by touching outside boundaries
        mDialog.setCancelable(false);
    }

    /**
     * Sets a flat background colour and horizontal padding from a dimension resource, zeroing top
     * and bottom padding.
     */
    private void setColorToPositiveButton(Context context, int colorValue) {
        mPositiveB.setBackgroundColor(colorValue);

        int padding = context.getResources().getDimensionPixelSize(R.dimen.dialog_short_text_button_padding);
        mPositiveB.setPadding(padding, 0, padding, 0);
    }

    public void setCancelable(boolean isCancelable) {
        mDialog.setCancelable(isCancelable);
    }

    public void setMessage(String atMessage){
        mMessageTV.setText(atMessage);
    }

    /**
     * Replaces the default dismiss listener; the dialog then stays open on click unless the new
     * listener dismisses it, for example through getDialog().dismiss().
     */
    public void setPositiveButtonListener(View.OnClickListener listener) {
        mPositiveB.setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mNegativeB.setOnClickListener(listener);
    }

    public void showDialog() {
        mDialog.show();
    }

    public Dialog getDialog(){
        return mDialog;
    }
}
