package com.client.clockpunch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

/**
 * Wraps a TimePicker in 24-hour mode and exposes its time as minutes of the day, plus direct hour
 * and minute access.
 */
public class CustomTimePicker extends RelativeLayout {
    private TimePicker mTimePickerCTP;

    public CustomTimePicker(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_time_picker, this);

        //we can work on the reference after inflating the view through LayoutInflater
        mTimePickerCTP = (TimePicker) findViewById(R.id.timePickerCTP);

        mTimePickerCTP.setIs24HourView(true);
    }

    /**
     * Splits minutes into hour and minute, e.g. 545 gives hour 9 and minute 5.
     */
    public void setValue(int minutes){
        mTimePickerCTP.setHour(minutes / 60);
        mTimePickerCTP.setMinute(minutes % 60);
    }

    //value is in minutes of the day
    public int getValue(){
        // Inverse of setValue: 9:05 gives 9 * 60 + 5 = 545, within 0 to 1439.
        return (mTimePickerCTP.getHour() * 60) + mTimePickerCTP.getMinute();
    }

    public void setHoursValue(int atHours) { mTimePickerCTP.setHour(atHours); }

    public void setMinutesValue(int atMinutes) { mTimePickerCTP.setMinute(atMinutes); }

    public int getHoursValue(){
        return mTimePickerCTP.getHour();
    }

    public int getMinutesValue(){
        return mTimePickerCTP.getMinute();
    }

    /**
     * Only the inner picker is disabled; this layout's own enabled state is left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mTimePickerCTP.setEnabled(enabled);
    }

    public void setIs24HourClock(boolean is24HourClock) {
        mTimePickerCTP.setIs24HourView(is24HourClock);
    }
}
