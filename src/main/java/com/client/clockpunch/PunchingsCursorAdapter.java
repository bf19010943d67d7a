package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Binds one punch per cursor row. The cursor must have every column that bindView reads by name,
 * because getColumnIndexOrThrow throws IllegalArgumentException when a column is missing.
 */
public class PunchingsCursorAdapter extends CursorAdapter {
    /**
     * Stays null if loading fails. Every use checks for null, so active punches are then shown
     * without blinking.
     */
    Animation mBlinkAnim = null;

    // Tags by their ID, loaded with each cursor so bindView() doesn't have to read them from the DB every time.
    HashMap<Long,Tag> mTagsHM = TagDataSource.getAllAsHashMap();

    // Keep references to string resources.
    String mDash;

    // Fonts.
    Typeface mSemiBoldFont;
    Typeface mRegularFont;

    // Colors
    int mTextColorPrimary;
    int mTextColorLightC;

    public PunchingsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        mDash = context.getString(R.string.dash);

        mTextColorPrimary = context.getColor(R.color.textColorPrimary);
        mTextColorLightC = context.getColor(R.color.textColorLightC);

        mSemiBoldFont = PTUtils.getAssistantSemiBoldFont(context);
        mRegularFont = PTUtils.getAssistantRegularFont(context);

        // Don't crash if the animation can't be loaded.
        try{
        mBlinkAnim = AnimationUtils.loadAnimation(context, R.anim.blink);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The new cursor may hold tags created since the map was loaded.
        mTagsHM = TagDataSource.getAllAsHashMap();
        return super.swapCursor(newCursor);
    }

    /**
     * Restores the look of a finished punch: semi bold fonts and the light break color. The active
     * branch of bindView switches these to regular and primary, so a reused view would otherwise
     * keep them. The counter, the tag section and the break visibility are not reset here, because
     * every path in bindView sets them.
     */
    private void clearEditTexts(View vi, PunchingViewHolder holder) {
        holder.punchingIdTV.setText(null);
        holder.punchingInDateTV.setText(null);
        holder.punchingInTimeTV.setText(null);
        holder.punchingOutDateTV.setText(null);
        holder.punchingOutTimeTV.setText(null);
        holder.tagNameTV.setText(null);
        holder.totalShiftMinutesTV.setText(null);
        holder.remarkTV.setText(null);
        holder.tagIdTV.setText(null);
        holder.totalBreaksTimeTV.setText(null);
        holder.totatlShiftTimeHeaderTV.setText(R.string.totalHoursColumnHeader);
        holder.absenceColorContainerLSLL.setBackground(null);
        holder.activeTV.setVisibility(View.GONE);

        // Set font to "semi bold"
        holder.punchingOutTimeTV.setTypeface(mSemiBoldFont);
        holder.totalShiftMinutesTV.setTypeface(mSemiBoldFont);
        holder.totalBreaksTimeTV.setTextColor(mTextColorLightC);
    }

    @Override
    public void bindView(View vi, Context context, Cursor cursor) {
        // The holder is attached in newView, so every row view passed here must come from newView.
        PunchingViewHolder holder = (PunchingViewHolder) vi.getTag();

        // Reset text and view state before the next (re)draw, because the same view is being reused.
        // Otherwise the old text / state would be shown where nothing new is set.
        clearEditTexts(vi, holder);

        // Get values.
        final Long punchingId = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_ID));
        final Long punchingInTime = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_IN_TIME));
        final Long punchingOutTime = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_PUNCHING_OUT_TIME));
        final Long tagId = SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_TAG_ID));
        final String remark = cursor.getString(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_REMARK));

        final int absenceReasonId = cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_ABSENCE_REASON_ID));
        // Any reason other than NONE counts as an absence, whatever the reason is.
        final boolean isAbsencePunch = absenceReasonId != PTUtils.AbsenceReason.NONE.getValue();

        // Set values
        String punchingInDate = ClockTimeUtils.convertMillisToDateString(punchingInTime);

        // Color bar on the left side of the list item, taken from the tag.
        int tagColor = R.drawable.tag_gradient_color_default;

        // Shows a 1-based row number: position 0 is displayed as "1".
        holder.punchingCounterTV.setText(String.valueOf(cursor.getPosition() + 1));

        if (tagId != null) {
            holder.tagIdTV.setTag(tagId);
            // The name of the tag with ID 1 is not shown.
            if (tagId == PTUtils.NO_TAG_ID)
                holder.topContentSectionLsLL.setVisibility(View.GONE);
            else {
                // mTagsHM must hold every tag ID that appears in the cursor. For a missing key
                // get() returns null, and this call, the color lookup and the break lookup below
                // throw NullPointerException.
                holder.tagNameTV.setText(mTagsHM.get(tagId).getName());
                holder.topContentSectionLsLL.setVisibility(View.VISIBLE);
            }

            // Computed even for tag 1, whose name is hidden. The absence background below reuses
            // tagColor, so it must be set first.
            tagColor = PTUtils.TagColor.getTagColorDrawableByColor(mTagsHM.get(tagId).getColor().getValue());
        } else {
            holder.topContentSectionLsLL.setVisibility(View.GONE);
        }
        holder.tagColorLsLL.setBackgroundResource(tagColor);

        //  Set the Punch info.
        holder.punchingIdTV.setTag(punchingId);
        holder.punchingInDateTV.setText(punchingInDate);
        // Absence punches show only the in date; their in time stays empty from clearEditTexts.
        if(!isAbsencePunch)
            holder.punchingInTimeTV.setText(ClockTimeUtils.convertMillisToTimeString(punchingInTime));

        // Set absence reason ONLY if is absence punch.
        if(isAbsencePunch) {
            // An absence row replaces the total hours header with the reason text. It hides the
            // break views with INVISIBLE, so they keep their space.
            holder.totatlShiftTimeHeaderTV.setText(PTUtils.AbsenceReason.getAbsenceReasonStringID(absenceReasonId));
            holder.absenceColorContainerLSLL.setBackgroundResource(tagColor);
            holder.breaksHeaderTV.setVisibility(View.INVISIBLE);
            holder.totalBreaksTimeTV.setVisibility(View.INVISIBLE);
        }

        // A punch without a punching out time is still active; its values are set to dashes below.
        if (punchingOutTime != 0) {
            // Turn off blink animation
            if (mBlinkAnim != null) {
                // A reused view may still be blinking from an active punch it showed before.
                holder.activeTV.clearAnimation();
            }

            // Set values
            String punchingOutDate = ClockTimeUtils.convertMillisToDateString(punchingOutTime);
            // Read for absence punches too, where it is shown in days instead of hours.
            long totatlShiftMinutes = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES));

            holder.punchingOutDateTV.setText(punchingOutDate);
            holder.remarkTV.setText(remark);

            // Only set values if it isn't an absence punch.
            if (!isAbsencePunch) {
                // Get total break minutes to check if we need to display the break label and the total break time.
                long breakMinutes = 0;
                // For the automatic break method a stored break duration of -1 means the tag's break duration is used.
                if(mTagsHM.get(tagId).getBreakMethod().equals(PTUtils.BreakMethod.MANUAL)) {
                    // total_breaks_minutes is not a column of any table; the query behind the
                    // cursor must return it under that name. A NULL total counts as 0 minutes.
                    Long totalBreaksTime = SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow(SQLiteDBHelper.BREAKS_PUNCHES_COLUMN_TOTAL_TIME));
                    breakMinutes = totalBreaksTime == null ? 0 : totalBreaksTime;
                } else {
                    // The column must not be NULL, since a null from readInt cannot unbox into
                    // int.
                    int breakDuration = SQLiteDBHelper.readInt(cursor, cursor.getColumnIndexOrThrow(SQLiteDBHelper.PUNCHES_COLUMN_BREAK_DURATION));

                    // Example: -1 with a tag break duration of 30 gives 30 minutes; a stored 45
                    // gives 45 whatever the tag says.
                    if(breakDuration == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE)
                        breakMinutes = mTagsHM.get(tagId).getBreakDuration();
                    else
                        breakMinutes = breakDuration;
                }

                // Zero minutes hides the break views, but their text is still set below.
                if(breakMinutes > 0) {
                    holder.breaksHeaderTV.setVisibility(View.VISIBLE);
                    holder.totalBreaksTimeTV.setVisibility(View.VISIBLE);
                } else {
                    // ONLY hide the view, keep its space.
                    holder.breaksHeaderTV.setVisibility(View.INVISIBLE);
                    holder.totalBreaksTimeTV.setVisibility(View.INVISIBLE);
                }

                holder.totalBreaksTimeTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(breakMinutes));
                holder.punchingOutTimeTV.setText(ClockTimeUtils.convertMillisToTimeString(punchingOutTime));
                holder.totalShiftMinutesTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(totatlShiftMinutes));
            }else {
                // Show total shift time as days
                holder.totalShiftMinutesTV.setText("(" + ClockTimeUtils.convertMinutesToDaysDisplayText(totatlShiftMinutes) + ")");
            }

        } else { // It's not finished, still active / running.
            // Breaks label and total break time are only shown for PRO users.
            // ONLY hide the view, keep its space.
            if (!ProManager.isProActive()) {
                holder.breaksHeaderTV.setVisibility(View.INVISIBLE);
                holder.totalBreaksTimeTV.setVisibility(View.INVISIBLE);
            } else {
                holder.breaksHeaderTV.setVisibility(View.VISIBLE);
                holder.totalBreaksTimeTV.setVisibility(View.VISIBLE);
            }

            // Change font back to regular
            holder.punchingOutTimeTV.setTypeface(mRegularFont);
            holder.totalShiftMinutesTV.setTypeface(mRegularFont);

            // Change text color back to primary color
            holder.totalBreaksTimeTV.setTextColor(mTextColorPrimary);

            // Show blinking "Active" text view
            holder.activeTV.setVisibility(View.VISIBLE);

            // Set dash sign.
            holder.punchingOutDateTV.setText(mDash);
            holder.punchingOutTimeTV.setText(mDash);
            holder.totalBreaksTimeTV.setText(mDash);
            holder.totalShiftMinutesTV.setText(mDash);

            // Turn on blink animation
            if (mBlinkAnim != null) {
                // Overrides the GONE set above for tag 1 or for no tag, but only when the
                // animation loaded.
                holder.topContentSectionLsLL.setVisibility(View.VISIBLE);
                holder.activeTV.startAnimation(mBlinkAnim);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false: the list adds the row itself, while the parent still supplies the
        // layout params.
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // Inflate the row layout.
        View vi = li.inflate(R.layout.single_punching_list_item, parent, false);

        // Create a view holder item, so the views can be re-used.
        PunchingViewHolder holder = new PunchingViewHolder();
        holder.tagColorLsLL = (LinearLayout) vi.findViewById(R.id.tagColorLsLL);
        holder.mainContentLsLL = (LinearLayout) vi.findViewById(R.id.mainContentLsLL);
        holder.topContentSectionLsLL = (LinearLayout) vi.findViewById(R.id.topContentSectionLsLL);
        holder.absenceColorContainerLSLL = (LinearLayout) vi.findViewById(R.id.absenceColorContainerLSLL);
        holder.breaksHeaderTV = (TextView) vi.findViewById(R.id.breaksHeaderTV);
        holder.punchingIdTV = (TextView) vi.findViewById(R.id.punchingIdTV);
        holder.punchingInDateTV = (TextView) vi.findViewById(R.id.punchingInDateTV);
        holder.punchingInTimeTV = (TextView) vi.findViewById(R.id.punchingInTimeTV);
        holder.punchingOutDateTV = (TextView) vi.findViewById(R.id.punchingOutDateTV);
        holder.punchingOutTimeTV = (TextView) vi.findViewById(R.id.punchingOutTimeTV);
        holder.tagNameTV = (TextView) vi.findViewById(R.id.tagNameTV);
        holder.activeTV = (TextView) vi.findViewById(R.id.activeTV);
        holder.punchingCounterTV = (TextView) vi.findViewById(R.id.punchingCounterTV);
        holder.totatlShiftTimeHeaderTV = (TextView) vi.findViewById(R.id.totatlShiftTimeHeaderTV);
        // This holder field name differs from the layout ID it is mapped to.
        holder.totalShiftMinutesTV = (TextView) vi.findViewById(R.id.totatlShiftTimeTV);
        holder.totalBreaksTimeTV = (TextView) vi.findViewById(R.id.totalBreaksTimeTV);
        holder.tagIdTV = (TextView) vi.findViewById(R.id.tagIdTV);
        holder.remarkTV = (TextView) vi.findViewById(R.id.remarkTV);
        // bindView reads the holder back from this tag.
        vi.setTag(holder);

        return vi;
    }

    /**
     * Caches the row's child views, so bindView avoids findViewById on every bind.
     */
    static class PunchingViewHolder {
        public LinearLayout tagColorLsLL;
        public LinearLayout mainContentLsLL;
        public LinearLayout topContentSectionLsLL;
        public LinearLayout absenceColorContainerLSLL;

        public TextView breaksHeaderTV;
        public TextView punchingIdTV;
        public TextView punchingInDateTV;
        public TextView punchingInTimeTV;
        public TextView punchingOutDateTV;
        public TextView punchingOutTimeTV;
        public TextView tagNameTV;
        public TextView activeTV;
        public TextView punchingCounterTV;
        public TextView totatlShiftTimeHeaderTV;
        public TextView totalShiftMinutesTV;
        public TextView totalBreaksTimeTV;
        public TextView tagIdTV;
        public TextView remarkTV;
    }
}
