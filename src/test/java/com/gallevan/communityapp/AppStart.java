/*
 * Starts the app from its launch intent and lets the main looper and the app's requests settle. It
 * then draws the launcher activity's decor view into a bitmap and saves it as a PNG. The launcher
 * class comes from the package manager, so changing the manifest's launcher needs no change here.
 */
package com.gallevan.communityapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): the stub server comes up, the app starts through its manifest's
 * launcher as a device would start it (MyApplication, then the launcher activity), and what it
 * shows is written to target/screenshot.png. Run it with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        // The real-time sleep and the second settle give work on other threads time to post its
        // results before the picture is taken.
        Thread.sleep(500);
        settle();

        View decor = activity.getWindow().getDecorView();
        // The decor view has the 360×800 dp size that @Config sets. Native graphics mode makes
        // draw produce real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(context.getApplicationContext().getClass().getName() + " started "
                + launcher.getName() + "; screenshot: " + file.getAbsolutePath());
    }
}
