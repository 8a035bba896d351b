package com.weldero.zzb.zdtzzb.support;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests that talk to the server stand-in: Robolectric runner; before each test the
 * stand-in is started (once) and reset, and the app is pointed at it. See {@link Standin}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandinTest {
    /** Screens left at the end of the test (see {@link #leftAtTheEnd}). */
    static final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void standin() {
        Standin.start();
        Standin.reset();
    }

    /** The screen c, destroyed after the test as leaving it does: the promoter's menu runs its location thread until then. */
    public static <C extends ActivityController<?>> C leftAtTheEnd(C c) {
        open.add(c);
        return c;
    }

    @After
    public void leave() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();
        open.clear();
    }
}
