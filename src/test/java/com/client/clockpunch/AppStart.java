/*
 * Boots the app in Robolectric by resolving and starting the manifest's launcher activity. It then
 * walks the window's view tree for its texts and draws the decor view into a bitmap. NATIVE
 * graphics mode makes that drawing produce real pixels, and the qualifiers give a 360 by 640 dp
 * screen at xhdpi, twice the base density, so 720 by 1280 pixels.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: launches the manifest's launcher activity, prints the texts on its screen and
 * writes a PNG of it to target/app-start.png. Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.client.clockpunch");
        // get(0) takes the first activity answering MAIN/LAUNCHER for the package; if there is
        // none it throws, so the package name must match the manifest.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is measured and laid out; without it the
        // width and height read below would be zero, and Bitmap.createBitmap rejects a zero size.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws before anything is
        // written.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/app-start.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view cuts off its whole subtree, so texts inside it are never printed
        // even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
