/*
 * Keeps the application context and one lazily built SQLiteDBHelper in static fields. Data sources
 * and tests use them to reach the database, the current punch mode and the export folder without a
 * Context of their own.
 */
package com.client.clockpunch;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The application: holds the app context and the one database handle that the data sources share.
 */
public class PTApplication extends Application {
    private static Context sAppContext;
    private static SQLiteDBHelper sDBHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // Left null until the first getDB call, so no database is opened at startup.
        sDBHelper = null;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * The writable database, opened again after closeDB.
     */
    public static SQLiteDatabase getDB() {
        if (sDBHelper == null) {
            sDBHelper = new SQLiteDBHelper(sAppContext);
        }
        return sDBHelper.getWritableDatabase();
    }

    /**
     * Closes the helper but keeps it, so the next getDB reuses the same helper and
     * SQLiteOpenHelper reopens the file.
     */
    public static void closeDB() {
        if (sDBHelper != null) {
            sDBHelper.close();
        }
    }

    /**
     * PUNCH_IN_MODE while a punch is open (clocked in), else PUNCH_OUT_MODE.
     */
    public static SharedPreferencesManager.PunchState checkButtonsState() {
        return ClockPunchDataSource.getLastPartialClockPunch() != null ?
                SharedPreferencesManager.PunchState.PUNCH_IN_MODE : SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;
    }

    /**
     * A path for the file in the exports folder, which the FileProvider shares.
     */
    public static String getFilePath(String fileName) {
        File dir = new File(sAppContext.getFilesDir(), "exports");
        // Creates the folder when it is missing and does nothing when it exists, so callers can
        // write the returned path straight away.
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
