package com.client.clockpunch;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakelock generic class used to briefly wake the device.
 */
public abstract class WakeLocker {
    private static PowerManager.WakeLock sWakeLock;
    private static final String WAKE_LOCK_TAG = "ClockPunch:NotificationWakeLock";
    /**
     * 10 000 ms keeps the device awake for at most 10 seconds even if release() is never called.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 1000L;

    @SuppressWarnings("deprecation")
    public static void acquire(Context ctx) {
        // Wake the device for up to 10 secs

        // A lock that already timed out is no longer held and must not be released again
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }

        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

            // A new lock is created on each call, and the previous one was released above, so only
            // one lock is held.
            sWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKE_LOCK_TAG);

            sWakeLock.acquire(WAKE_LOCK_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no lock exists. Clearing the field makes a repeated call a no-op.
     */
    public static void release() {
        try {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
