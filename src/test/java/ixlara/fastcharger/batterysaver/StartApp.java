package ixlara.fastcharger.batterysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its user does (README: mvn -B test -Dtest=StartApp): the launcher's splash,
 * its fades to their end, then the screen it hands on to, also with its drawer open; each is
 * drawn to target/start-*.png.
 * Its name is outside surefire's test patterns, so it is left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(ActivitySplish.class).setup().get();
        // The splash is drawn at 450 ms, before the 2 s below in which its fades end and it starts
        // the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        save(splash, "target/start-1-splash.png");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen is whatever class the splash's intent names, and it is built with that
        // intent.
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(nextClass, next).setup().get();
        // the dashboard's wheels are animated by background tasks that sleep in real time
        for (int i = 0; i < 30; i++) {
            // A real sleep lets those tasks advance, and idleFor then runs what they posted; 30
            // rounds give them 3 s.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        save(main, "target/start-2-main.png");
        if (main instanceof ActivityQC) {
            ((ActivityQC) main).openMenu();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(main, "target/start-3-drawer.png");
        }
    }

    /**
     * Lays the window out at a fixed 480×800 px, so each picture has that size.
     */
    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ is missing, FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
