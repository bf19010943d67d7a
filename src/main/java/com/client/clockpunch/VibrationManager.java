/*
 * Vibrates the device either once for a set duration or through a set pattern. Each public method
 * passes a fixed value from PTUtils to a private helper. The helper gets the Vibrator service,
 * does nothing if there is none, then uses VibrationEffect on API 26 and up or the older vibrate
 * calls below it. The alarm flag only changes the call on API 26 and up, where the vibration is
 * tagged with alarm usage. Any exception is printed and swallowed, so callers never see a failure.
 */
package com.client.clockpunch;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A class that manages when to vibrate the device and what pattern to use
 */
public class VibrationManager {

    public static void clockPunchVibrate(Context context, boolean useAlarmStream) {
        // Normal vibration duration
        vibrateOnce(context, PTUtils.DEFAULT_VIBRATE_DURATION_MILLIS, useAlarmStream);
    }

    public static void notificationVibrate(Context context, boolean useAlarmStream) {
        vibratePattern(context, PTUtils.DEFAULT_NOTIFICATION_VIBRATE_PATTERN, useAlarmStream);
    }

    private static void vibrateOnce(Context context, long vibrationTime, boolean useAlarmStream) {

        try {

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A missing service or a device without a vibrator means the call silently does
            // nothing.
            if (vibrator != null && vibrator.hasVibrator()) {
                // API 26 requires VibrationEffect
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final VibrationEffect vibrationEffect = VibrationEffect.createOneShot(vibrationTime, VibrationEffect.DEFAULT_AMPLITUDE);

                    if (useAlarmStream) {
                        // Alarm usage attributes make the system treat this vibration as an alarm
                        // rather than a default one.
                        vibrator.vibrate(vibrationEffect, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                    } else {
                        vibrator.vibrate(vibrationEffect);
                    }

                } else {
                    // The older duration call has no audio attributes, so useAlarmStream has no
                    // effect here.
                    vibrator.vibrate(vibrationTime);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void vibratePattern(Context context, long[] vibrationPattern, boolean useAlarmStream) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The pattern holds durations that alternate between off and on, starting with
                    // off, and a repeat index of -1 plays it once.
                    final VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, -1);

                    if (useAlarmStream) {
                        vibrator.vibrate(vibrationEffect, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
                    } else {
                        vibrator.vibrate(vibrationEffect);
                    }

                } else {
                    // The same pattern and no-repeat index go to the older API, again without the
                    // alarm tag.
                    vibrator.vibrate(vibrationPattern, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
