/*
 * Checks the splash screen when no content server has been started: one idle pass of the main
 * looper must be enough for it to start StartPage and finish itself.
 */
package cn.lorvaria.diminshingassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionActivityTest {

    @Test
    public void noAdAnswerOpensStartPage() {
        TransitionActivity splash = Robolectric.buildActivity(TransitionActivity.class).setup().get();
        // idle() runs only the tasks that are already due and does not advance the clock, so the
        // start of StartPage must not be delayed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
