package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * After the phone starts, the boot receiver restarts the location service only when the
 * day's work state is 上班 ("A").
 */
public class BootTest extends StandinTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The next started zzbService intent (other services started meanwhile are passed over), or null. */
    private Intent startedService() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(zzbService.class.getName())) return i;
        return null;
    }

    @Test
    public void bootRestartsTheServiceOnlyOnDuty() {
        BOOT_SHUTDOWN_BroadcastReceiver boot = new BOOT_SHUTDOWN_BroadcastReceiver();
        app.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS).edit().putString("gz_zt_str", "B").commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull("off duty: not restarted", startedService());

        app.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS).edit().putString("gz_zt_str", "A").commit();
        boot.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull("on duty: restarted", startedService());
    }
}
