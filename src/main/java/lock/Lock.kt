package lock

import android.content.Context

/**
 * The app's unlock (purchase) state, kept in its preferences under "unlocked"; false unless set.
 */
fun Context.isDeviceUnlocked(): Boolean =
    getSharedPreferences("lock", Context.MODE_PRIVATE).getBoolean("unlocked", false)
