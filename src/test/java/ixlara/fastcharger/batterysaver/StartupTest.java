package ixlara.fastcharger.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashHandsOnToTheMainScreenWithItsDashboard() {
        ActivityController<ActivitySplish> splash = Robolectric.buildActivity(ActivitySplish.class).setup();
        // three chained 300 ms fades
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityQC.class.getName(), next.getComponent().getClassName());

        ActivityQC main = Robolectric.buildActivity(ActivityQC.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.btn_menu));
        assertNotNull(main.findViewById(R.id.layout_battety_more_info));
    }
}
