/*
 * Shows a date picker preset to a given Calendar and hands the picked date to a listener.
 * newInstance keeps its copy in the static sDate, which onCreateDialog reads.
 * setDateDialogFragmentListener fills the static sListener, which the picker's callback calls.
 * Both fields are shared by every instance, so both must be set before the dialog is created and a
 * date is picked.
 */
package com.client.clockpunch;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The date sibling of TimeDialogFragment. The caller's Calendar is copied, never changed; the
 * listener gets a new Calendar with the picked year, month and day.
 */
public class DateDialogFragment extends DialogFragment {
    static Calendar sDate;
    static DateDialogFragmentListener sListener;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Starts from the current moment, so hour, minute and second are those at picking time
            // and only the date fields come from the picker. Month is zero-based, as both
            // DatePicker and Calendar.set use it.
            Calendar date = Calendar.getInstance();
            date.set(year, month, dayOfMonth);
            sListener.dateDialogFragmentDateSet(date);
        }
    };

    public static DateDialogFragment newInstance(Context context, int title, Calendar date) {
        DateDialogFragment dialogFragment = new DateDialogFragment();
        sDate = (Calendar) date.clone();
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), dateSetListener, sDate.get(Calendar.YEAR),
                sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH));
    }

    public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
        sListener = listener;
    }

    public interface DateDialogFragmentListener {
        public void dateDialogFragmentDateSet(Calendar date);
    }
}
