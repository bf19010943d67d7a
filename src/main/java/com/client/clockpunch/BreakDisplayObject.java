/*
 * Holds one break's on-screen state: the EditText pairs for its start and end, the Calendar values
 * behind them, the total minutes, a title TextView and the LinearLayout that contains the break.
 * It is a plain holder whose fields are filled through setters after the empty constructor, so any
 * field may still be null when read.
 */
package com.client.clockpunch;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.Calendar;

/**
 * Class that holds the views and values of a break widget
 */
public class BreakDisplayObject {
    /**
     * Stays null until setBreakId is called.
     */
    private Long mBreakId = null;
    private Pair<EditText, EditText> mBreakStartETPair;
    private Pair<EditText, EditText> mBreakEndETPair;
    private Calendar mBreakStartCal;
    private Calendar mBreakEndCal;
    private Long mTotalTimeMinutes;
    private TextView mBreakCounterTitleTV;

    private LinearLayout mBreakContainerLL;

    public BreakDisplayObject(){
    }

    public void setBreakId(Long breakId){
        this.mBreakId = breakId;
    }

    public Long getBreakId(){
        return  this.mBreakId;
    }

    public void setBreakStartETPair(Pair<EditText, EditText> breakStartETPair) {
        this.mBreakStartETPair = breakStartETPair;
    }

    public Pair<EditText, EditText> getBreakStartETPair() {
        return this.mBreakStartETPair;
    }

    public void setBreakEndETPair(Pair<EditText, EditText> breakEndETPair) {
        this.mBreakEndETPair = breakEndETPair;
    }

    public Pair<EditText, EditText> getBreakEndETPair() {
        return this.mBreakEndETPair;
    }

    public void setBreakStartCal(Calendar breakStartCal) {
        this.mBreakStartCal = breakStartCal;
    }

    public Calendar getBreakStartCal() {
        return this.mBreakStartCal;
    }

    public void setBreakEndCal(Calendar breakEndCal) {
        this.mBreakEndCal = breakEndCal;
    }

    public Calendar getBreakEndCal() {
        return this.mBreakEndCal;
    }

    /**
     * Returns the start calendar when the flag is true and the end calendar otherwise, so one
     * caller can handle both ends of a break.
     */
    public Calendar getBreakCal(boolean isBreakStart) {
        return isBreakStart ? this.mBreakStartCal : this.mBreakEndCal;
    }

    public void setTotalTimeMinutes(Long totalTimeMinutes) {
        this.mTotalTimeMinutes = totalTimeMinutes;
    }

    public Long getTotalTimeMinutes() {
        return this.mTotalTimeMinutes;
    }

    public void setBreakCounterTitleTV(TextView breakCounterTitleTV) {
        this.mBreakCounterTitleTV = breakCounterTitleTV;
    }

    public TextView getBreakCounterTitleTV() {
        return this.mBreakCounterTitleTV;
    }

    public void setBreakCounterTitle(String breakCounterTitle){
        // Does nothing when no title view has been set, so calling this before
        // setBreakCounterTitleTV is harmless.
        if (mBreakCounterTitleTV != null){
            this.mBreakCounterTitleTV.setText(breakCounterTitle);
        }
    }

    public void setBreakContainerLL(LinearLayout breakContainerLL) {
        this.mBreakContainerLL = breakContainerLL;
    }

    public LinearLayout getBreakContainerLL() {
        return this.mBreakContainerLL;
    }
}
