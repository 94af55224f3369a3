/*
 * Keeps a partial wake lock per id in a static map guarded by synchronized methods. acquire
 * creates the lock on first use and takes it; release removes it from the map and lets it go if it
 * is held.
 */
package com.ibm.mce.sdk.wi;

import android.content.Context;
import android.os.PowerManager;

import com.ibm.mce.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One partial wake lock per id. The locks are not reference counted: however often an id is
 * acquired, one release frees it.
 */
public class MceSdkWakeLock {

    private static final String TAG = "MceSdkWakeLock";

    private static final Map<String, PowerManager.WakeLock> LOCKS = new HashMap<String, PowerManager.WakeLock>();

    public static synchronized void acquire(Context context, boolean redelivery, String lockId) {
        PowerManager.WakeLock lock = LOCKS.get(lockId);
        if (lock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mce:" + lockId);
            // Without reference counting, a second acquire of one id needs no second release.
            lock.setReferenceCounted(false);
            LOCKS.put(lockId, lock);
        }
        Logger.d(TAG, "Acquiring " + lockId + (redelivery ? " (redelivery)" : ""));
        lock.acquire();
    }

    public static synchronized void release(Context context, String lockId) {
        // Removing the entry means the next acquire of this id makes a new lock; an unknown or
        // already released id does nothing.
        PowerManager.WakeLock lock = LOCKS.remove(lockId);
        if (lock != null && lock.isHeld()) {
            Logger.d(TAG, "Releasing " + lockId);
            lock.release();
        }
    }
}
