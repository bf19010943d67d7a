/*
 * Shows a dialog with a title, a message and a bounded number picker, and reports the chosen
 * number through a NumberPicker.OnValueChangeListener supplied by the caller. Callers build it
 * with newInstance, which packs the texts and the range into the fragment arguments, and then set
 * the listener before showing it. onViewCreated reads those arguments back and fills the views. It
 * then wires OK to the listener followed by a dismiss, and Cancel to a plain dismiss.
 */
package com.client.clockpunch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class NumberPickerDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the OK handler can read the picker's final value after the view is built.
     */
    private NumberPicker mNumberValueNP;
    /**
     * Held only in this field and not in the arguments Bundle, so it must be set before OK is
     * tapped.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener;


    /**
     * The framework restores fragment arguments when it recreates the fragment, so the texts and
     * the range survive recreation.
     */
    public static NumberPickerDialogFragment newInstance(String title, String message, String pickerTitle, int selectedVal, int minVal, int maxVal) {
        NumberPickerDialogFragment frag = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("pickerTitle", pickerTitle);
        args.putInt("selectedVal", selectedVal);
        args.putInt("minVal", minVal);
        args.putInt("maxVal", maxVal);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.number_picker_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle args = getArguments();
        String title = args.getString("title", "");
        String message = args.getString("message", "");
        String pickerTitle = args.getString("pickerTitle", "");
        // The fallbacks apply only when a key is absent. 5, 1 and 30 are the same numbers as the
        // quick-view default, minimum and maximum in PTUtils.
        int selectedVal = args.getInt("selectedVal", 5);
        int minVal = args.getInt("minVal", 1);
        int maxVal = args.getInt("maxVal", 30);

        // Find views and fill them with the arguments
        TextView titleNPTV = v.findViewById(R.id.titleNPTV);
        TextView messageNPTV = v.findViewById(R.id.messageNPTV);
        TextView pickerTitleNPTV = v.findViewById(R.id.pickerTitleNPTV);
        Button okNPB = v.findViewById(R.id.okNPB);
        Button cancelNPB = v.findViewById(R.id.cancelNPB);
        mNumberValueNP = v.findViewById(R.id.numberValueNP);

        titleNPTV.setText(title);
        messageNPTV.setText(message);
        pickerTitleNPTV.setText(pickerTitle);

        // The range is set before the value because NumberPicker checks setValue against its
        // current range.
        mNumberValueNP.setMinValue(minVal);
        mNumberValueNP.setMaxValue(maxVal);
        mNumberValueNP.setValue(selectedVal);

        // On ok
        okNPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the value change listener to update calling activity host with new value
                mNumberValueNP.clearFocus();
                // clearFocus above commits any number typed into the picker's text field, so
                // getValue returns that number rather than the last scrolled one.
                int  newValue = mNumberValueNP.getValue();
                // The picked value is passed as both the old and the new value, so listeners
                // should read newVal.
                valueChangeListener.onValueChange(mNumberValueNP, newValue, newValue);

                dismiss();
            }
        });

        // On close
        cancelNPB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }



    public NumberPicker.OnValueChangeListener getValueChangeListener() {
        return valueChangeListener;
    }

    public void setValueChangeListener(NumberPicker.OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }
}
