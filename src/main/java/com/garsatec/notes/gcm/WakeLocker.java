package com.garsatec.notes.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake between acquire and release.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        // Releasing first means repeated acquire calls hold one lock at most.
        release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notes:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Cleared even when not held, so release can run again with no effect.
        wakeLock = null;
    }
}
