// Stand-in for the ad SDK's internal logger o_2 (obfuscated, not served): a(tag, message) logs.
package com.applovin.impl.sdk

import android.util.Log

class o_2 {
    fun a(tag: String?, message: String) {
        Log.d(tag, message)
    }
}
