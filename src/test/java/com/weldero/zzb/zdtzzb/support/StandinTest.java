package com.weldero.zzb.zdtzzb.support;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that talk to the server stand-in: Robolectric runner; before each test the
 * stand-in is started (once) and reset, and the app is pointed at it. See {@link Standin}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandinTest {
    @Before
    public void standin() {
        Standin.start();
        Standin.reset();
    }
}
