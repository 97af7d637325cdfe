// Stand-in for the ads SDK's internal logger zzea (obfuscated, not served): zzf(tag, message) logs.
package com.google.android.gms.internal.ads

import android.util.Log

object zzea {
    @JvmStatic
    fun zzf(tag: String?, message: String) {
        Log.d(tag, message)
    }
}
