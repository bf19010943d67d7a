/*
 * Static entry points that tie the clock-punch, break, month-summary, tag and notification data
 * sources to the user's actions. A punch-in resets three shared preference values (running worked
 * time, running break time and the on-break flag). The break methods then update them, and a
 * punch-out closes any open manual break before closing the punch. Adding, editing, deleting and
 * importing punches keep each month summary's total minutes and shift count in step by applying
 * deltas, and only for punches whose absence reason is NONE. Each export method returns the
 * written file name, or null if the export failed, and each share method turns that null into an
 * error dialog.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ActionManager {

    /* Punching out/in methods */


    /* PUBLIC STATIC PUNCH IN METHOD */
    public static void punchIn(Tag tag) {
        // The running totals are reset before the new punch is stored, so startBreak does not
        // subtract break time left over from the previous punch.
        initBreakParameters();

        ClockTimeUtils clockTimeUtils = new ClockTimeUtils();
        // The punch is attached to the month summary returned for the current month and year.
        long monthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(clockTimeUtils.getCurrentMonth(), clockTimeUtils.getCurrentYear());
        // One timestamp is used both for the stored punch-in and for the reminder, so the two stay
        // in step.
        long currentTimeMillis = clockTimeUtils.getCurrentTimeInMillis();

        ClockPunchDataSource.savePunchingIn(currentTimeMillis, monthSummaryId, tag, null, null);

        if (AppSettings.getInstance().getIsClockOutNotificationEnabled()) {
            // The reminder is timed from the punch-in moment; the false final argument is the
            // restart flag, which the reboot path sets to true.
            ScheduledNotificationManager.scheduleClockOutReminderNotification(currentTimeMillis, AppSettings.getInstance().getClockOutNotificationTiming(), SharedPreferencesManager.getIsClockOutNotificationSpecificTimeSetting(), false);
        }
    }


    /* PUBLIC STATIC PUNCH OUT METHOD */
	public static void punchOut(Tag tag) {
		// Defaults to now, but a running manual break can replace it below.
		long punchOutTime = new ClockTimeUtils().getCurrentTimeInMillis();
		
		// Only manual-break tags track an on-break state, so only for them is an open break closed
		// here.
		if (tag.getBreakMethod().equals(PTUtils.BreakMethod.MANUAL) && SharedPreferencesManager.getIsOnBreak()) {
            // endBreak returns the closed break's end time, which becomes the punch-out time so
            // the break and the punch end together.
            punchOutTime = endBreak();
		}
		
		/* punch out last clock punch */
		ClockPunchDataSource.savePunchingOut(punchOutTime, tag, null);

        // A reminder is only scheduled while the setting is enabled, so the cancel is gated the
        // same way.
        if (AppSettings.getInstance().getIsClockOutNotificationEnabled()) {
            ScheduledNotificationManager.cancelScheduledClockOutReminderNotification();
        }
	}


    /* Partial punch manual breaks methods */


    /* PUBLIC STATIC START BREAK METHOD */
    public static long startBreak() {
        // Marks the on-break state in preferences; endBreak and punchOut read this flag.
        SharedPreferencesManager.saveIsOnBreak(true);

        ClockPunch lastClockPunch = ClockPunchDataSource.getLastPartialClockPunch();
        // -1 is the sentinel for "no open punch"; in that case no break row is written.
        if (lastClockPunch == null) { return -1; }

        long currentTimeMillis = new ClockTimeUtils().getCurrentTimeInMillis();
        // The break row is linked to the open punch by its id.
        BreakDataSource.saveBreakStart(currentTimeMillis, lastClockPunch.getId());

        // Worked time is the time since punch-in minus breaks already taken, e.g. punch-in 09:00,
        // 30 min of earlier breaks, break at 12:00 gives 3 h − 30 min = 2 h 30 min, in
        // milliseconds.
        long totalTime =  currentTimeMillis - lastClockPunch.getPunchingInTime() - SharedPreferencesManager.getCurrentCPTotalBreaksTime();
        SharedPreferencesManager.saveCurrentCPTotalTime(totalTime);

        // Returns the worked time up to the start of this break, in milliseconds.
        return totalTime;
    }


    /* PUBLIC STATIC END BREAK METHOD */
    public static long endBreak() {
        // Clears the flag first, so punchOut does not try to end the same break again.
        SharedPreferencesManager.saveIsOnBreak(false);

        long currentTimeMillis = new ClockTimeUtils().getCurrentTimeInMillis();

        // Precondition: a break started by startBreak is still open.
        Break lastPartialBreak = BreakDataSource.getLastPartialBreak();
        long breakStartTime = lastPartialBreak.getStartTime();

        // saveBreakEnd returns the stored break; its end time is what this method returns.
        Break lastBreak = BreakDataSource.saveBreakEnd(lastPartialBreak, currentTimeMillis);

        // Adds this break's length to the running total, e.g. 30 min already taken plus a
        // 12:00–12:45 break gives 75 min, in milliseconds.
        long currentTotalBreaksTime = SharedPreferencesManager.getCurrentCPTotalBreaksTime() + (currentTimeMillis - breakStartTime);
        SharedPreferencesManager.saveCurrentCPTotalBreaksTime(currentTotalBreaksTime);

        return lastBreak.getEndTime();
    }


    /* PUBLIC STATIC INIT BREAK PARAMETERS METHOD */
    // Init the total break parameters when starting a “partial” clock punch
    public static void initBreakParameters() {
        // Called from punchIn; all three values describe only the punch currently open.
        SharedPreferencesManager.saveCurrentCPTotalTime(0);
        SharedPreferencesManager.saveCurrentCPTotalBreaksTime(0);
        SharedPreferencesManager.saveIsOnBreak(false);
    }


    /* Adding/Updating/Removing Clock Punches methods */


    /* PUBLIC STATIC UPDATE CLOCK PUNCH METHOD */
    public static void updateClockPunch(ClockPunch clockPunchToUpdate) {
        // The stored copy is read before the update, because the update overwrites the old month
        // and minutes that the deltas below need.
        ClockPunch originalClockPunch = ClockPunchDataSource.getClockPunchById(clockPunchToUpdate.getId());

        long originalMonthSummaryId = originalClockPunch.getMonthSummaryId();
        // A punch with no stored total counts as 0 minutes here.
        long originalTotalDayMinutes = (originalClockPunch.getTotalDayMinutes() == null) ? 0 : originalClockPunch.getTotalDayMinutes();

        Calendar punchingInCalendar = ClockTimeUtils.convertMillisToCalendar(clockPunchToUpdate.getPunchingInTime());
        // Calendar.MONTH is zero-based, so 1 is added, e.g. March gives 2 + 1 = 3.
        long updatedMonthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(punchingInCalendar.get(Calendar.MONTH) + 1, punchingInCalendar.get(Calendar.YEAR));

        // Editing the punch-in time can move a punch into another month, so the summary id is
        // computed again.
        clockPunchToUpdate.setMonthSummaryId(updatedMonthSummaryId);

        ClockPunch updatedClockPunch = ClockPunchDataSource.updateClockPunch(clockPunchToUpdate);

        // Absence punches are not counted in month totals, so their minutes are never applied.
        if (updatedClockPunch != null && clockPunchToUpdate.getAbsenceReason().getValue() == PTUtils.AbsenceReason.NONE.getValue()) { // Update successful
            if (originalMonthSummaryId == updatedMonthSummaryId) {
                // Same month: only the minute difference is applied and the shift count stays the
                // same, e.g. 480 → 510 minutes adds 30.
                MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(originalMonthSummaryId, clockPunchToUpdate.getTotalDayMinutes() - originalTotalDayMinutes, 0);
            } else { // New clock punch punching in month is different than the original clock punch
                // Month changed: the old month loses the original minutes and one shift, and the
                // new month gains the updated minutes and one shift.
                MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(originalMonthSummaryId, originalTotalDayMinutes*-1, -1);
                MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(updatedMonthSummaryId, updatedClockPunch.getTotalDayMinutes(), 1);
            }
        }
    }


    /* PUBLIC STATIC ADD NEW CLOCK PUNCH METHOD */
    public static Long addNewClockPunch(ClockPunch clockPunch) {
        // Update Month Summary Total Minutes
        Calendar punchingInCalendar = ClockTimeUtils.convertMillisToCalendar(clockPunch.getPunchingInTime());
        // The month number is 1-based, as in updateClockPunch.
        long monthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(punchingInCalendar.get(Calendar.MONTH) + 1, punchingInCalendar.get(Calendar.YEAR));

        clockPunch.setMonthSummaryId(monthSummaryId);

        ClockPunch newClockPunch = ClockPunchDataSource.saveNewClockPunch(clockPunch);

        if (newClockPunch != null && clockPunch.getAbsenceReason().getValue() == PTUtils.AbsenceReason.NONE.getValue()) {
            // A saved non-absence punch adds its minutes and one shift to its month.
            MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(monthSummaryId, clockPunch.getTotalDayMinutes(), 1);
        }

        // Returns the new row id, or null if saving failed.
        return (newClockPunch == null) ? null : newClockPunch.getId();
    }


    /* PUBLIC STATIC DELETE CLOCK PUNCH METHOD */
    public static boolean deleteClockPunch(Activity activity, ClockPunch clockPunch) {
        // Update Month Summary Total Minutes
        Calendar punchingInCalendar = ClockTimeUtils.convertMillisToCalendar(clockPunch.getPunchingInTime());
        // The month is computed from the punch-in time, as in addNewClockPunch.
        long monthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(punchingInCalendar.get(Calendar.MONTH) + 1, punchingInCalendar.get(Calendar.YEAR));

        clockPunch.setMonthSummaryId(monthSummaryId);

        // An open punch has no stored total: its minutes and shift reach the month only at punch-out.
        boolean isCountedInMonth = ClockPunchDataSource.getClockPunchById(clockPunch.getId()).getTotalDayMinutes() != null;

        // The punch's breaks are removed before the punch row itself.
        BreakDataSource.deleteBreaksByClockPunchId(clockPunch.getId());

        boolean deleteSuccessful = ClockPunchDataSource.deleteClockPunch(clockPunch);

        // Subtracts the minutes and one shift only if the row was deleted, the month had counted
        // it, and it is not an absence.
        if (deleteSuccessful && isCountedInMonth && clockPunch.getAbsenceReason().getValue() == PTUtils.AbsenceReason.NONE.getValue()) {
            MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(monthSummaryId, clockPunch.getTotalDayMinutes()*-1, -1);
        }

        // If a clock punch has no punching out time then it can be: "currently clocked in" clock punch or a currently on break clock punch
        if (clockPunch.getPunchingOutTime() == null) {
            // An open punch may be the one the widgets show as clocked in or on break, so they are
            // refreshed.
            PTUtils.updateWidgets(activity);
        }

        return deleteSuccessful;
    }


    /* PUBLIC STATIC ADD/UPDATE/DELETE BREAKS METHODS */
    public static void addNewBreaks(List<Break> newBreaks) {
        // A null or empty list is a no-op.
        if (newBreaks == null || newBreaks.size() <= 0) { return; }

        for (Break newBreak : newBreaks) {
            // Each break is saved on its own call.
            BreakDataSource.saveNewBreak(newBreak);
        }
    }

    public static void updateBreaks(List<Break> updatedBreaks) {
        // A null or empty list is a no-op.
        if (updatedBreaks == null || updatedBreaks.size() <= 0) { return; }

        for (Break updatedBreak : updatedBreaks) {
            BreakDataSource.updateBreak(updatedBreak);
        }
    }

    public static void deleteBreaksByIds(List<Long> breaksIdsToDelete) {
        // The list is passed straight through, without the empty-list check the two methods above
        // make.
        BreakDataSource.deleteBreaksByIds(breaksIdsToDelete);
    }


    /* Export Data methods */


    /* PUBLIC STATIC METHODS - EXPORT ALL CLOCK PUNCHES TO AN EXCEL FILE */
    public static String exportAllClockPunchesToExcelFile(boolean isSharedToEmail) {
        List<ClockPunch> clockPunches = ClockPunchDataSource.getAllClockPunches();

        // Exports meant for email go to a separate directory from regular exports.
        String excelExportDirName = (isSharedToEmail) ? PTApplication.getAppContext().getResources().getString(R.string.email_export_directory)
                                                      : PTApplication.getAppContext().getResources().getString(R.string.export_directory);

        String exportedExcelFileName = ExcelExpHandler.generateExpAllCPSFileName();
        boolean isExportSuccessful = ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, excelExportDirName, exportedExcelFileName, exportedExcelFileName);

        // Null signals failure; the share methods check for it.
        return (isExportSuccessful) ? exportedExcelFileName : null;
    }

    /* PUBLIC STATIC METHODS - EXPORT CLOCK PUNCHES BY MONTH TO AN EXCEL FILE */
    public static String exportClockPunchesByMonthToExcelFile(int month, int year, Long tagId) throws Exception{
        // -1 means no summary exists for that month; this is reported through
        // NoPunchesForMonthException with a localized message.
        long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(month, year);
        if (monthSummaryId == -1) {
            throw new NoPunchesForMonthException(PTApplication.getAppContext().getString(R.string.month_without_punches_error));
        }

        // The tag id is passed through unchanged as the filter.
        List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByMonthSummaryId(monthSummaryId, tagId);

        String excelExportDirName = PTApplication.getAppContext().getResources().getString(R.string.export_directory);

        String exportedExcelFileName = ExcelExpHandler.generateExpCPSByMonthFileName(month, year);
        boolean isExportSuccessful = ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, excelExportDirName, exportedExcelFileName, exportedExcelFileName);

        return (isExportSuccessful) ? exportedExcelFileName : null;
    }


    /* PUBLIC STATIC METHODS - EXPORT CLOCK PUNCHES BY DATES TO AN EXCEL FILE */
    public static String exportClockPunchesByDatesToExcelFile(long fromDate, long toDate, Long tagId) {
        // Unlike the month export, an empty range is not treated as an error here.
        List<ClockPunch> clockPunches = ClockPunchDataSource.getClockPunchesByDates(fromDate, toDate, tagId);

        String excelExportDirName = PTApplication.getAppContext().getResources().getString(R.string.export_directory);

        String exportedExcelFileName = ExcelExpHandler.generateExpCPSByDatesFileName(fromDate, toDate);
        boolean isExportSuccessful = ExcelExpHandler.exportClockPunchesToExcelFile(clockPunches, excelExportDirName, exportedExcelFileName, exportedExcelFileName);

        return (isExportSuccessful) ? exportedExcelFileName : null;
    }


    /* PUBLIC STATIC METHODS - SHARE CLOCK PUNCHES (DATABASE OBJECT) BY MONTH AS AN EXCEL FILE */
    public static void shareClockPunchesByMonthAsExcelFile(Context context, String[] sendToList, int month, int year, Long tagId) throws Exception {
        // The period label is read from the generated file name with ".xls" removed, and is used
        // in the shared message body.
        String periodName = ExcelExpHandler.getPeriodFromFileName(ExcelExpHandler.generateExpCPSByMonthFileName(month, year).replace(".xls", ""));

        // A NoPunchesForMonthException from the month export propagates to the caller through the
        // throws clause.
        String exportedFileName = exportClockPunchesByMonthToExcelFile(month, year, tagId);

        if (exportedFileName != null) {
            ShareManager.ShareAnExcelFile(context, exportedFileName, String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName), exportedFileName);
        } else {
            Resources resources = context.getResources();
            // Reached when the export returned null.
            DialogsManager.showErrorDialog(context, resources.getString(R.string.share_as_excel_action), resources.getString(R.string.export_error));
        }
    }


    /* PUBLIC STATIC METHODS - SHARE CLOCK PUNCHES (DATABASE OBJECT) BY DATES AS AN EXCEL FILE */
    public static void shareClockPunchesByDatesAsExcelFile(Context context, String[] sendToList, long fromDateInMillis, long toDateInMillis, Long tagId) {
        // The period label comes from the date-range file name, as in the month variant.
        String periodName = ExcelExpHandler.getPeriodFromFileName(ExcelExpHandler.generateExpCPSByDatesFileName(fromDateInMillis, toDateInMillis).replace(".xls", ""));

        String exportedFileName = exportClockPunchesByDatesToExcelFile(fromDateInMillis, toDateInMillis, tagId);

        if (exportedFileName != null) {
            ShareManager.ShareAnExcelFile(context, exportedFileName, String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName), exportedFileName);
        } else {
            Resources resources = context.getResources();
            DialogsManager.showErrorDialog(context, resources.getString(R.string.share_as_excel_action), resources.getString(R.string.export_error));
        }
    }


    /* PUBLIC STATIC METHODS - SHARE ALL CLOCK PUNCHES (DATABASE OBJECT) AS AN EXCEL FILE */
    public static void sendEmailWithAllClockPunchesAsExcelFile(Context context, String[] sendToList) {
        // The period label comes from the all-punches file name.
        String periodName = ExcelExpHandler.getPeriodFromFileName(ExcelExpHandler.generateExpAllCPSFileName().replace(".xls", ""));

        // True selects the email export directory.
        String exportedFileName = exportAllClockPunchesToExcelFile(true);

        if (exportedFileName != null) {
            ShareManager.ShareAnExcelFile(context, exportedFileName, String.format(context.getResources().getString(R.string.email_excel_export_cps_body), periodName), exportedFileName);
        } else {
            Resources resources = context.getResources();
            DialogsManager.showErrorDialog(context, resources.getString(R.string.share_as_excel_action), resources.getString(R.string.export_error));
        }
    }


    /* Import Data methods */


    /* PUBLIC STATIC METHODS - IMPORT CLOCK PUNCHES FROM AN EXCEL FILE */
    public static CPImportResults importFromExcel(InputStream excelFileInputStream) {
        CPImportResults results = ExcelExpHandler.importClockPunchesFromExcel(excelFileInputStream);
        // A null import result is passed on as null.
        if (results == null) { return null; }
        // A parse failure is returned as-is, before anything is saved.
        if (results.getFailedReason() != null) {
            return results;
        }

        // Counted before duplicates are removed, so the number of existing punches can be derived
        // at the end.
        int originalNumOfImportedClockPunches = results.getImportedCPs().size();
        List<ClockPunch> cpsToBeSaved = ClockPunchUtils.removeAlreadyExistingClockPunches(results.getImportedCPs());
        List<Long> savedCPsIds = new ArrayList<>();

        HashMap<Long, Tag> newSavedTagsHM = null;
        HashMap<String, Tag> newTagsForCreationHM = results.getNewTagsForCreationHM();
        // Break durations from the new tags are applied to the punches before any tag is saved; if
        // that step fails, null is returned and nothing is written.
        if (newTagsForCreationHM.size() > 0) {
            boolean addingTagBreakDurationToClockPunchesSucceeded = ClockPunchUtils.updateImportedTagsWithBreakDuration(cpsToBeSaved, newTagsForCreationHM);
            if (!addingTagBreakDurationToClockPunchesSucceeded) { return null;}

            // The map returned here is keyed by the new tag ids, which are then copied into the
            // punches.
            newSavedTagsHM = TagDataSource.saveTags(newTagsForCreationHM);
            ClockPunchUtils.updateImportedClockPunchesWithTagIdAndBreakDuration(cpsToBeSaved, newSavedTagsHM);
        }

        int originalCPsToBeSaved = cpsToBeSaved.size();
        int numOfNewSavedClockPunches = 0;
        if (originalCPsToBeSaved > 0) {
            // The period starts at the first punch's time and ends at 0, and both are widened as
            // punches are saved.
            long importedCPPeriodStartMillis = cpsToBeSaved.get(0).getPunchingInTime();
            long importedCPPeriodEndMillis = 0;
            // Minutes and shifts are collected per month, so each summary is updated once and not
            // once per punch.
            HashMap<Long, Long> monthSummariesTotalMinutesToBeAddedHM = new HashMap<Long, Long>();
            HashMap<Long, Integer> monthSummariesShiftsToBeAddedHM = new HashMap<Long, Integer>();

            for (ClockPunch clockPunch : cpsToBeSaved) {
                // This overload takes the punch-in time in milliseconds.
                long monthSummaryId = MonthSummaryDataSource.getSuitableMonthSummaryId(clockPunch.getPunchingInTime());

                clockPunch.setMonthSummaryId(monthSummaryId);
                ClockPunch savedClockPunch = ClockPunchDataSource.saveNewClockPunch(clockPunch);

                // A failed save is skipped: it is not counted, listed or added to any month.
                if (savedClockPunch == null) { continue; }

                savedCPsIds.add(savedClockPunch.getId());

                long clockPunchStartTime = clockPunch.getPunchingInTime();
                Long clockPunchEndTime = clockPunch.getPunchingOutTime();

                if (clockPunchStartTime < importedCPPeriodStartMillis) { importedCPPeriodStartMillis = clockPunchStartTime; }

                // Only punches with a punch-out time can extend the end; if none have one, the end
                // stays 0.
                if ((clockPunchEndTime != null) && (clockPunchEndTime > importedCPPeriodEndMillis)) {
                    importedCPPeriodEndMillis = clockPunchEndTime;
                }

                List<Break> manualBreaksToBeSaved = clockPunch.getManualBreaks();
                if (manualBreaksToBeSaved != null && manualBreaksToBeSaved.size()>0) {
                    long savedClockPunchId = savedClockPunch.getId();

                    for (Break manualBreak : manualBreaksToBeSaved) {
                        // Breaks get the saved punch's id before they are written.
                        manualBreak.setClockPunchId(savedClockPunchId);
                    }

                    ActionManager.addNewBreaks(manualBreaksToBeSaved);
                }

                numOfNewSavedClockPunches++;

                // Absence punches are saved but not added to month totals.
                if (clockPunch.getAbsenceReason().equals(PTUtils.AbsenceReason.NONE)) {
                    Long clockPunchTotalDayMinutes = clockPunch.getTotalDayMinutes();
                    // An open punch has no total, so it adds neither minutes nor a shift.
                    if (clockPunchTotalDayMinutes == null) { continue; }

                    // e.g. two March punches of 480 and 300 minutes give March 2 shifts and 780
                    // minutes.
                    if (monthSummariesTotalMinutesToBeAddedHM.containsKey(monthSummaryId)) {
                        monthSummariesShiftsToBeAddedHM.put(monthSummaryId, monthSummariesShiftsToBeAddedHM.get(monthSummaryId) + 1);
                        monthSummariesTotalMinutesToBeAddedHM.put(monthSummaryId, monthSummariesTotalMinutesToBeAddedHM.get(monthSummaryId) + clockPunchTotalDayMinutes);
                    } else {
                        monthSummariesShiftsToBeAddedHM.put(monthSummaryId, 1);
                        monthSummariesTotalMinutesToBeAddedHM.put(monthSummaryId, clockPunchTotalDayMinutes);
                    }
                }
            }

            if (monthSummariesTotalMinutesToBeAddedHM.size() > 0) {
                // One summary update per month, using the totals gathered above.
                for (Long monthSummaryId : monthSummariesTotalMinutesToBeAddedHM.keySet()) {
                    MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(monthSummaryId, monthSummariesTotalMinutesToBeAddedHM.get(monthSummaryId), monthSummariesShiftsToBeAddedHM.get(monthSummaryId));
                }
            }

            results.setPeriodStartMillis(importedCPPeriodStartMillis);
            results.setPeriodEndMillis(importedCPPeriodEndMillis);
        }

        results.setSavedCPsIds(savedCPsIds);
        results.setNewSavedTagsHM(newSavedTagsHM);
        results.setNumOfNewSavedClockPunches(numOfNewSavedClockPunches);
        results.setNumOfOriginalImportedClockPunches(originalNumOfImportedClockPunches);
        // Existing = parsed − left after de-duplication, e.g. 10 parsed and 7 left gives 3; failed
        // saves lower only numOfNewSavedClockPunches.
        results.setNumOfExistingClockPunches(originalNumOfImportedClockPunches - cpsToBeSaved.size());

        return results;
    }


    /* Clock out notification methods */


    /* PUBLIC STATIC UPDATE CLOCK OUT REMINDER NOTIFICATION IF NEEDED METHOD */
    public static void updateClockOutReminderNotificationIfNeeded(int clockOutReminderNotificationTiming, boolean restartNotification, boolean isSpecificTime) {
        ClockPunch clockPunch = ClockPunchDataSource.getLastPartialClockPunch();
        // Nothing is scheduled unless a punch is still open.
        if (clockPunch == null || clockPunch.getPunchingOutTime() != null) { return; }

        // The reminder is timed from the open punch's punch-in time.
        ScheduledNotificationManager.scheduleClockOutReminderNotification(clockPunch.getPunchingInTime(), clockOutReminderNotificationTiming, isSpecificTime, restartNotification);
    }

    /* PUBLIC STATIC ENABLE CLOCK OUT REMINDER NOTIFICATION AFTER REBOOT IF NEEDED METHOD */
	public static void enableClockOutReminderNotificationAfterRebootIfNeeded() {
        if (AppSettings.getInstance().getIsClockOutNotificationEnabled()) {
            // After a reboot the restart flag is true and the stored timing settings are used.
            updateClockOutReminderNotificationIfNeeded(AppSettings.getInstance().getClockOutNotificationTiming(), true, SharedPreferencesManager.getIsClockOutNotificationSpecificTimeSetting());
		}
	}

    /* PUBLIC STATIC TOGGLE CLOCK OUT REMINDER NOTIFICATION ON OR OFF METHOD */
    public static void toggleClockOutReminderNotificationOnOrOff(boolean isToBeEnabled, Integer timingSelected, boolean isSpecificTime) {
        if (isToBeEnabled) {
            // The setting is stored first; a reminder is scheduled only if a punch is open.
            AppSettings.getInstance().setIsClockOutNotificationEnabled(true);
            updateClockOutReminderNotificationIfNeeded(timingSelected, false, isSpecificTime);
		} else {
            AppSettings.getInstance().setIsClockOutNotificationEnabled(false);
            // Disabling cancels any reminder already scheduled.
            ScheduledNotificationManager.cancelScheduledClockOutReminderNotification();
		}
	}


    /* Tags methods */


    /* PUBLIC STATIC UPDATE TAG METHOD */
    public static boolean updateTag(Tag tag) {
        // A non-null result from the data source counts as success.
        return TagDataSource.updateTag(tag) != null;
    }


    /* PUBLIC STATIC DELETE TAG METHOD */
    public static boolean deleteTag(long tagId, boolean deleteClockPunchesOfTag) {
        // The tag's punches are either deleted or moved to no tag, depending on the flag.
        boolean deleteOrUpdateClockPunchesTagIdToNoTagSuccessful = (deleteClockPunchesOfTag) ? ClockPunchDataSource.deleteClockPunchesByTagId(tagId) : ClockPunchDataSource.setNoTagForClockPunchesByTagId(tagId);

        // The tag itself is deleted only if that first step succeeded.
        if (!deleteOrUpdateClockPunchesTagIdToNoTagSuccessful) { return false; }
        return TagDataSource.deleteTagByTagId(tagId);
    }


    /**
     * Thrown by exportClockPunchesByMonthToExcelFile when the month has no summary.
     */
    public static class NoPunchesForMonthException extends Exception {

		private static final long serialVersionUID = 1L;

		public NoPunchesForMonthException() { super(); }
		public NoPunchesForMonthException(String errorMessage) { super(errorMessage); }

	}

}
