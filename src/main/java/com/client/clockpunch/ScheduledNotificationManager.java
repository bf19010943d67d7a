/*
 * Schedules, cancels and clears one clock-out reminder notification, and checks whether the user
 * allows it. Scheduling works out a due time, then gives AlarmManager a broadcast PendingIntent
 * aimed at ScheduledNotificationPublisher that carries the notification ID. When the alarm fires,
 * the publisher calls generateNotification to build the notification it posts. Scheduling and
 * cancelling match the same alarm through the same target class and request code, so the cancel
 * path rebuilds an equal PendingIntent. On API 26 and later, init has to run before anything is
 * posted, because a notification shows only if its channel exists.
 */
package com.client.clockpunch;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.client.clockpunch.Activity.MainActivity;

public class ScheduledNotificationManager {

    /**
     * Creates the clock-out channel. Calling it again does nothing once the channel exists,
     * because the helper checks for it first.
     */
    public static void init(Context context) {
        // Create the notification channels
        createNotificationChannel(context, ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_CHANNEL_NAME, ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_CHANNEL_DESCRIPTION, ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_CHANNEL_ID);
    }

    /**
     * Looks up channelID and creates a channel only when none is registered. The new channel gets
     * default importance and the given name and description.
     */
    private static void createNotificationChannel(Context context, CharSequence name, String description, String channelID) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelID);
                // An existing channel is left alone, so any importance or sound the user has
                // changed stays as it is.
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_CHANNEL_ID, name, importance);
                    channel.setDescription(description);

                    // Register the channel with the system
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Arms an exact alarm that broadcasts to ScheduledNotificationPublisher with notificationID in
     * its extras. A forced time in the past still reaches AlarmManager, which fires such an alarm
     * right away.
     */
    private static void scheduleNotification(int notificationID, int requestCode, long notificationTimeInMillis, boolean force) {
        // With now at 1,000,000 ms and a due time of 999,000 ms, the method returns without
        // scheduling unless force is true.
        if (!force && notificationTimeInMillis <= System.currentTimeMillis()) {
            return;
        }

        Context appContext = PTApplication.getAppContext();

        Intent notificationIntent = new Intent(appContext, ScheduledNotificationPublisher.class);
        notificationIntent.putExtra(ScheduledNotificationPublisher.NOTIFICATION_ID_LABEL, notificationID);

        // The match is made on the request code and target, not on extras, so FLAG_UPDATE_CURRENT
        // writes the new ID into a matching PendingIntent. Android 12 requires a mutability flag
        // on each PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                requestCode, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // setAlarmClock fires at the exact time, even while the device idles. Setting it again
        // with an equal PendingIntent replaces the earlier alarm instead of adding a second one.
        // The alarm's show intent opens the main screen.
        if (alarmManager != null) {
            // Uses the same request code as the broadcast but is an activity PendingIntent, so the
            // two do not match each other.
            PendingIntent showIntent = PendingIntent.getActivity(appContext, requestCode, new Intent(appContext, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
            // Exact scheduling through an alarm clock
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(notificationTimeInMillis, showIntent), pendingIntent);
        }
    }

    /**
     * Rebuilds a broadcast PendingIntent equal to the one used when scheduling, with the same
     * class and request code and no extras needed, then cancels it and any alarm holding it. If
     * nothing was scheduled, getBroadcast creates a new one, which is cancelled at once.
     */
    private static void cancelScheduledNotification(int requestCode) {
        Context appContext = PTApplication.getAppContext();

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        Intent notificationIntent = new Intent(appContext, ScheduledNotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
                requestCode, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        pendingIntent.cancel();
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Removes a notification already on screen by its ID. Any exception is logged and swallowed,
     * so the caller carries on.
     */
    private static void clearShownNotification(int notificationID) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(PTApplication.getAppContext());
            if (notificationManager != null) {
                notificationManager.cancel(notificationID);
            }
        } catch (Exception e) {
            Log.e("Clock Punch - Reminder", "Error while trying to clear shown notification");
        }
    }

    /**
     * Builds the notification but does not post it. Tapping it opens MainActivity, and auto-cancel
     * removes it. Priority, sound and colour take effect below API 26; from 26 on, the channel's
     * importance controls sound and interruption.
     */
    public static Notification generateNotification(Context context, String channelID, String title, String body) {
        // Return to app intent
        Intent intent = new Intent(context, MainActivity.class);
        // The fixed request code 1 means every notification built here shares one content
        // PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return builder.build();
    }

    /**
     * Works out the due time in one of two modes, then schedules it under the clock-out ID and
     * request code.
     */
    public static void scheduleClockOutReminderNotification(long clockInTimeInMillis, int clockOutReminderTiming, boolean isSpecificTime, boolean force) {
        long notificationTime;
        if (isSpecificTime) {
            // Take the upcoming specific time of day
            ClockTimeUtils clockTimeUtils = new ClockTimeUtils();
            // In this mode clockOutReminderTiming goes to ClockTimeUtils as a time of day, and
            // clockInTimeInMillis is not used.
            notificationTime = clockTimeUtils.getFutureSpecificTimingInMillis(clockOutReminderTiming);
        }
        else {
            // Otherwise the timing is a count of minutes after clock-in. For example, 480 minutes
            // adds 480 × 60 × 1000 = 28,800,000 ms, which is eight hours.
            notificationTime = clockInTimeInMillis + clockOutReminderTiming * 60 * 1000;
        }

        scheduleNotification(ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_ID, ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_REQUEST_CODE, notificationTime, force);
    }

    public static void cancelScheduledClockOutReminderNotification() {
        // Cancels by the same request code that scheduling used, so it removes the alarm that
        // scheduleClockOutReminderNotification set.
        cancelScheduledNotification(ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_REQUEST_CODE);
    }

    public static void clearClockOutReminderShownNotification() {
        // Clears only a reminder already on screen; a pending alarm stays armed.
        clearShownNotification(ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_ID);
    }

    /**
     * Turns ClockPunchBootReciever on or off in the package manager. DONT_KILL_APP keeps the
     * running process alive through the change, and failures are only logged.
     */
    private static void enableOrDisableBootReceiver(boolean isEnable) {
        try {
            Context context = PTApplication.getAppContext();

            ComponentName receiverComponent = new ComponentName(context, ClockPunchBootReciever.class);
            PackageManager packageManager = context.getPackageManager();

            int componentSetting = isEnable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            packageManager.setComponentEnabledSetting(receiverComponent,
                    componentSetting,
                    PackageManager.DONT_KILL_APP);
        }
        catch (Exception e) {
            Log.e("Clock Punch - BootRec", "Error while trying to enable/disable boot receiver");
        }
    }

    public static boolean isClockOutReminderNotificationAllowedOnSettings(Context context) {
        return isNotificationAllowedOnSettings(context, ScheduledNotificationPublisher.CLOCK_OUT_NOTIFICATION_CHANNEL_ID);
    }

    /**
     * Returns false when the app's notifications are off, or when the channel exists with
     * importance NONE, meaning the user blocked it.
     */
    public static boolean isNotificationAllowedOnSettings(Context context, String channelID) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // Are notifications enabled for the app
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            return false;
        }

        // Are notifications enabled for the channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManagerCompat.getNotificationChannel(channelID);
            // A channel that has not been created yet falls through to true.
            if (channel != null) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
        }

        return true;
    }
}
