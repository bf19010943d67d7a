/*
 * Receives the alarm broadcast that ScheduledNotificationManager arms. When the intent's extra
 * holds the clock-out notification ID, it builds the reminder through
 * ScheduledNotificationManager.generateNotification, posts it under that ID and triggers a
 * vibration. The static fields hold the channel, ID and request-code values that both classes
 * read, so scheduling, cancelling and publishing agree on them.
 */
package com.client.clockpunch;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

public class ScheduledNotificationPublisher extends BroadcastReceiver {
    // Notifications
    public static String CLOCK_OUT_NOTIFICATION_CHANNEL_ID = "clock_out_reminder";
    public static String CLOCK_OUT_NOTIFICATION_CHANNEL_NAME = "ClockOutReminderChannel";
    public static String CLOCK_OUT_NOTIFICATION_CHANNEL_DESCRIPTION = "Channel for clock out reminder";
    public static int CLOCK_OUT_NOTIFICATION_ID = 1;
    /**
     * This class never assigns it, so it holds Java's default 0 unless it is set elsewhere.
     * Scheduling and cancelling both read it, which keeps them paired.
     */
    public static int CLOCK_OUT_NOTIFICATION_REQUEST_CODE;

    /**
     * The extras key under which the scheduled intent carries the notification ID.
     */
    public static String NOTIFICATION_ID_LABEL = "notification_id";

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // Acquired at the start and released as the last step, so it brackets building and posting
        // the notification.
        WakeLocker.acquire(context);

        // Register notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Show notification
        int notificationId = intent.getIntExtra(NOTIFICATION_ID_LABEL, -1);

        // An intent without the extra gives -1, which matches no ID, so nothing is posted and the
        // method goes straight to release.
        if (notificationId == CLOCK_OUT_NOTIFICATION_ID) {
            // Reminder to clock out
            String title = context.getString(R.string.clock_out_reminder_notification_title);
            String body = context.getString(R.string.clock_out_reminder_notification_message);
            Notification notification = ScheduledNotificationManager.generateNotification(context, CLOCK_OUT_NOTIFICATION_CHANNEL_ID, title, body);

            if (notificationManager != null) {
                // Posting again with the same ID replaces a reminder already shown instead of
                // adding a second one.
                notificationManager.notify(notificationId, notification);

                // Vibrate
                VibrationManager.notificationVibrate(context, true);
            }
        }

        WakeLocker.release();
    }
}
