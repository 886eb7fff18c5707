/*
 * Checks, under Robolectric with the main looper's clock moved by hand, how a BubbleIndicator
 * opens and closes inside a parent that records its callbacks. The bubble is given the value "42"
 * before it is attached. The test then steps the clock to fixed moments and checks the text
 * child's visibility and the callbacks heard so far. While the bubble opens its text stays hidden
 * and the parent hears nothing; once open, the text shows and the parent hears one "show". On
 * hideIndicator the text goes at once, but "hide" is heard only after the closing ends.
 */
package org.adw.library.widgets.discreteseekbar.indicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.indicator.drawable.IndicatorDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleIndicatorTest {

    // A parent that hears the bubble's show and hide, as the seek bar's floating window does
    static class Host extends FrameLayout implements IndicatorDrawable.IndicatorCallback {
        /**
         * Callbacks are stored in the order they arrive, so one list equality checks both which
         * events came and their order; it stays empty until the bubble reports something.
         */
        final List<String> heard = new ArrayList<>();

        Host(Context context) {
            super(context);
        }

        @Override
        public void onIndicatorShow() {
            heard.add("show");
        }

        @Override
        public void onIndicatorHide() {
            heard.add("hide");
        }
    }

    private static void idleFor(long ms) {
        // Runs the main-looper tasks that fall due within the given time while moving
        // Robolectric's clock on by that much, so each call lands the test at a chosen moment of
        // an animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bubbleAnimatesInShowsItsValueThenHidesAndTellsItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Host host = new Host(activity);
        BubbleIndicator bubble = new BubbleIndicator(activity, null, 0, "100", Color.RED, 0);
        bubble.setValue("42");
        host.addView(bubble);
        activity.setContentView(host);
        // The text is taken as the bubble's first child, and every visibility check below relies
        // on that child order.
        TextView text = (TextView) bubble.getChildAt(0);

        // the text waits for the bubble to open
        idleFor(100);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(Arrays.asList(), host.heard);
        // This makes 400 ms in all since the content was set, so the opening is expected to end
        // between 100 and 400 ms.
        idleFor(300);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("42", bubble.getValue().toString());
        assertEquals(Arrays.asList("show"), host.heard);

        // hiding takes the text away at once, the parent hears it when the bubble has closed
        bubble.hideIndicator();
        assertEquals(View.INVISIBLE, text.getVisibility());
        idleFor(100);
        assertEquals(Arrays.asList("show"), host.heard);
        idleFor(300);
        // The whole list is compared, so this also proves no second "show" came while the bubble
        // was closing.
        assertEquals(Arrays.asList("show", "hide"), host.heard);
    }
}
