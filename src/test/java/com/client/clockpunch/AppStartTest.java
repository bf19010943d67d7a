package com.client.clockpunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void launcherShowsMainScreenWithFirstRunTag() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        Button punch = activity.findViewById(R.id.clockInOutB);
        assertTrue(punch.isShown());
        assertEquals(activity.getString(R.string.clock_in), punch.getText().toString());
        TagSpinner tags = activity.findViewById(R.id.chooseTagASP);
        assertEquals(1, tags.getCount());
        assertEquals(activity.getString(R.string.no_tag_title), ((Tag) tags.getSelectedItem()).getName());
    }
}
