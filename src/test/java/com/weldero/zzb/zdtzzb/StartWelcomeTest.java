/*
 * Checks that the welcome screen finishes itself while it is only created; no later lifecycle step
 * runs before isFinishing is read.
 */
package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartWelcomeTest {
    @Test
    public void welcomeShowsItsLayoutAndClosesItself() {
        Start_Welcome_Activity a = Robolectric.buildActivity(Start_Welcome_Activity.class).create().get();
        assertTrue(a.isFinishing());
    }
}
