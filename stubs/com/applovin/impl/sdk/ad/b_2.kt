// Stand-in for the ad SDK's internal class b_2 (obfuscated, not served): only the members the callbacks call.
package com.applovin.impl.sdk.ad

import com.applovin.impl.v4_2
import session.SessionBinder

object b_2 {
    /** Pairs the binder with the ad value. */
    @JvmStatic
    fun z(binder: SessionBinder?, ad: v4_2?): Any? = binder to ad

    /** Hands the ad on. */
    @JvmStatic
    fun H(ad: v4_2?): Any? = ad

    /** Whether there is an ad. */
    @JvmStatic
    fun D(ad: v4_2?): Any? = ad != null
}
