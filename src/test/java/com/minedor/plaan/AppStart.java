/*
 * Launches the app under Robolectric against an ApiServer and records what the launcher screen
 * shows. The launcher activity comes from the package's launch intent. settle pumps the main
 * looper until the visible texts stop changing, visibleTexts collects them, and the settled decor
 * view is drawn into a bitmap and written out as a PNG. Native graphics mode makes that drawing
 * produce real pixels.
 */
package com.minedor.plaan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minedor.plaan.api.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * The app's host: starts the replacement server, points the app at it, launches the launcher
 * activity, runs the main looper until the screen settles, prints its visible texts and saves a
 * screenshot to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        ServerConfig.getInstance().setBaseUrl(app, server.baseUrl());
        // The launch intent names the launcher activity's class, which is loaded by name; setup()
        // takes the activity through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View decor = settle(activity);
        List<String> texts = new ArrayList<String>();
        visibleTexts(decor, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows: " + texts);
        // Sized to the decor view as laid out for the configured screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Runs the main looper until the visible texts stay the same for a second, at most 20 seconds.
     */
    static View settle(Activity activity) throws InterruptedException {
        String last = null;
        // Waiting ends once the text list has not changed for 1000 ms, or at the 20000 ms
        // deadline, whichever comes first; the first round always resets stableSince because last
        // starts null.
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 20000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to deliver results between idles.
            Thread.sleep(50);
            List<String> texts = new ArrayList<String>();
            visibleTexts(activity.getWindow().getDecorView(), texts);
            // Compares the joined list text, so order matters: the same texts in another order
            // count as a change.
            if (!texts.toString().equals(last)) {
                last = texts.toString();
                stableSince = System.currentTimeMillis();
            }
        }
        return activity.getWindow().getDecorView();
    }

    static void visibleTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A TextView with empty text contributes its hint in brackets, e.g. an empty field
            // hinted Phone gives "[Phone]"; with neither text nor hint it adds nothing.
            if (text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
