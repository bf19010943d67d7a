/*
 * Shows a dialog where the user picks hours and minutes and only accepts a total at or above a
 * given minimum. newInstance packs the title, message, starting hours and minutes, minimum and
 * clock mode into the argument Bundle. onViewCreated reads them back, fills the text views and the
 * CustomTimePicker, and wires both buttons. On OK, the picker's value is treated as minutes: below
 * the minimum it shows an error and keeps the dialog open, otherwise it reports to the listener
 * and dismisses. The listener lives in a static field, so setTimingPickerDialogListener must be
 * called before the user taps OK.
 */
package com.client.clockpunch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A generic class used to show Dialog spinner to the User to set timing (hours & minutes) to be used for anything
 */

public class TimingPickerDialogFragment extends DialogFragment {

    /**
     * Fallback for the hours, minutes and minimum when an argument key is missing; with a minimum
     * of 0, only negative values are rejected.
     */
    public static final int DEFAULT_SELECTED_VALUE = 0;

    private TextView mTitleTV, mMessageTV, mErrorTV;
    private CustomTimePicker mTimingCTP;
    private Button mOkB, mCancelB;

    /**
     * Static, so every instance of this dialog shares one listener, and the last one set wins.
     */
    private static ITimingPickerDialogListener sListener;

    public interface ITimingPickerDialogListener {

        /**
         * selectedValue is the picker's combined value, displayText is its hours text, and the
         * last two are the raw picker fields.
         */
        void timingPickerDialogTimingSet(int selectedValue, String displayText, int selectedHoursValue, int selectedMinutesValue);

    }

    /**
     * The keys written here must match the ones read in onViewCreated.
     */
    public static TimingPickerDialogFragment newInstance(String title, String message, int selectedHoursVal, int selectedMinutesVal, int minAcceptedVal, boolean is24HourClock) {

        TimingPickerDialogFragment timingPickerDialogFragment = new TimingPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("selectedHoursVal", selectedHoursVal);
        args.putInt("selectedMinutesVal", selectedMinutesVal);
        args.putInt("minAcceptedVal", minAcceptedVal);
        args.putBoolean("is24HourClock", is24HourClock);

        timingPickerDialogFragment.setArguments(args);

        return timingPickerDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.timing_picker_dialog_fragment, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the fragment was built through newInstance, since the arguments are used without
        // a null check.
        Bundle args = getArguments();
        final String title = args.getString("title", "");
        final String message = args.getString("message", "");
        final int selectedHours = args.getInt("selectedHoursVal", DEFAULT_SELECTED_VALUE);
        final int selectedMinutes = args.getInt("selectedMinutesVal", DEFAULT_SELECTED_VALUE);
        final int minAcceptedValueInMinutes = args.getInt("minAcceptedVal", DEFAULT_SELECTED_VALUE);
        // Without the flag, the picker falls back to a 24-hour clock.
        boolean is24HourClock = args.getBoolean("is24HourClock", true);

        mTitleTV = view.findViewById(R.id.titleTPTV);
        mMessageTV = view.findViewById(R.id.messageTPTV);
        mErrorTV = view.findViewById(R.id.errorTPTV);
        mTimingCTP = view.findViewById(R.id.timingTPCTP);
        mOkB = view.findViewById(R.id.okTPB);
        mCancelB = view.findViewById(R.id.cancelTPB);

        mTitleTV.setText(title);
        mMessageTV.setText(message);

        mTimingCTP.setHoursValue(selectedHours);
        mTimingCTP.setMinutesValue(selectedMinutes);
        mTimingCTP.setIs24HourClock(is24HourClock);

        mOkB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Treated as minutes, since it is compared with the minimum and passed to the
                // minutes-to-hours converter.
                int value = mTimingCTP.getValue();

                // Reject values below the minimum accepted value
                if (value < minAcceptedValueInMinutes) {
                    mErrorTV.setVisibility(View.VISIBLE);
                    // The error names the minimum in the same hours text the listener gets, so the
                    // user can correct the pick and tap OK again.
                    mErrorTV.setText(getString(R.string.clock_out_reminder_min_value_error, ClockTimeUtils.convertMinutesToHoursDisplayText(minAcceptedValueInMinutes)));
                } else {
                    // otherwise means no need to set error TV, as we will simply dismiss the dialog
                    String displayText = ClockTimeUtils.convertMinutesToHoursDisplayText(value);
                    // The listener is called before dismiss, and it must be set or this call
                    // fails.
                    sListener.timingPickerDialogTimingSet(value, displayText, mTimingCTP.getHoursValue(), mTimingCTP.getMinutesValue());
                    dismiss();
                }

            }
        });

        mCancelB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without calling the listener, so the caller keeps its
                // old timing.
                dismiss();
            }
        });

        // Only the OK and Cancel buttons can close the dialog.
        setCancelable(false); // Dialog will not be dismissible by pressing outside or back

    }

    /**
     * Because the field is static, this replaces the listener for all instances.
     */
    public void setTimingPickerDialogListener(ITimingPickerDialogListener listener) {
        sListener = listener;
    }
}
