package com.weldero.zzb.zdtzzb;

/**
 * Bind the permission for Device admin
 */
public final class Manifest {
    /**
     * Constant holding the device admin bind permission name.
     */
    public static final class permission {
        public static final String BIND_DEVICE_ADMIN="android.permission.BIND_DEVICE_ADMIN";
    }
}
