package com.client.clockpunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * this class listens for the boot completed broadcast
 */


public class ClockPunchBootReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-enable the clock out reminder notification after reboot if needed

        Log.d("Clock Punch - BootRec", "Got boot broadcast for enabling clock out reminder notification");
        // Only BOOT_COMPLETED triggers the reminder re-check; any other action delivered here is
        // just logged.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("Clock Punch - BootRec", "Enabling clock out reminder notification if needed");
            ActionManager.enableClockOutReminderNotificationAfterRebootIfNeeded();
        }
    }
}
