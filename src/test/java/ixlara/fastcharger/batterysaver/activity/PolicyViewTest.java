/*
 * Opens the privacy policy screen, checks that it shows the policy text resource, and checks that
 * the back icon finishes it.
 */
package ixlara.fastcharger.batterysaver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ixlara.fastcharger.batterysaver.R;

@RunWith(RobolectricTestRunner.class)
public class PolicyViewTest {

    @Test
    public void showsThePolicyAndGoesBack() {
        // setup() takes the screen through create, start and resume, so its views are ready to
        // read.
        PolicyView policy = Robolectric.buildActivity(PolicyView.class).setup().get();
        assertEquals(policy.getString(R.string.privacy_policy_content),
                ((TextView) policy.findViewById(R.id.tv_policy)).getText().toString());
        policy.findViewById(R.id.icon_back).performClick();
        assertTrue(policy.isFinishing());
    }
}
