package com.client.clockpunch;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The time and listener sit in static fields shared by every instance. The latest newInstance and
 * the latest listener replace the earlier ones. The dialog is built on the fragment's current
 * activity, also when it is restored after a recreation.
 */
public class TimeDialogFragment extends DialogFragment {
    static Calendar sTime;
    static TimeDialogFragmentListener sListener;

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour and minute are reported. The listener must be set before the user confirms
            // a time.
            sListener.timeDialogFragmentTimeSet(hourOfDay, minute);
        }
    };

    public static TimeDialogFragment newInstance(Context context, int title, Calendar time) {
        TimeDialogFragment dialogFragment = new TimeDialogFragment();
        sTime = time;
        Bundle args = new Bundle();
        args.putInt("title", title);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the given time as the default values for the picker
        int hour = sTime.get(Calendar.HOUR_OF_DAY);
        int minute = sTime.get(Calendar.MINUTE);
        // 24-hour mode is used only when the time format setting equals the CLOCK_24_HOUR value.
        // Any other setting gives 12-hour mode.
        boolean is24Hours = AppSettings.getInstance().getTimeFormat().equals(PTUtils.TimeFormat.CLOCK_24_HOUR.getValue());

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), timeSetListener, hour, minute,
                is24Hours);
    }

    public void setTimeDialogFragmentListener(TimeDialogFragmentListener listener) {
        sListener = listener;
    }

    public static String TAG = "TimeDialogFragment";

    public interface TimeDialogFragmentListener {
        public void timeDialogFragmentTimeSet(int hour, int minute);
    }
}
