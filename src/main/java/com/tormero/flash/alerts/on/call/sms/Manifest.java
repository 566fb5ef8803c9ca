package com.tormero.flash.alerts.on.call.sms;

/**
 * Permission name constants. C2D_MESSAGE is scoped to this app's package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tormero.flash.alerts.on.call.sms.permission.C2D_MESSAGE";
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
