// Stand-in for the measurement SDK's internal zzh (obfuscated, not served): checks an operation's parameter count.
package com.google.android.gms.internal.measurement

object zzh {
    @JvmStatic
    fun zzh(name: String, count: Int, list: List<*>) {
        require(list.size == count) { "$name operation requires $count parameters found ${list.size}" }
    }
}
