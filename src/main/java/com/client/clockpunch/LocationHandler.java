/*
 * Stores the given context and the system LocationManager, obtained through the application
 * context, in static fields when getAndLoc runs.
 */
package com.client.clockpunch;

import android.content.Context;
import android.location.LocationManager;

public class LocationHandler {

    private static LocationManager mLocationMgr;
    private static Context mCtx;

    public static void getAndLoc(Context ctx) {
        mCtx = ctx;
        mLocationMgr = (LocationManager) PTApplication.getAppContext().getSystemService(
                Context.LOCATION_SERVICE);
    }

}
