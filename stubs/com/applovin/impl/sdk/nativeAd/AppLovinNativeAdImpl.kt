// Stand-in for the ad SDK's native ad class (obfuscated member v, not served).
package com.applovin.impl.sdk.nativeAd

import com.applovin.impl.v4_2
import session.SessionBinder

class AppLovinNativeAdImpl {
    companion object {
        /** Lists the binder and the ad value. */
        @JvmStatic
        fun v(binder: SessionBinder?, ad: v4_2?): Any? = listOf(binder, ad)
    }
}
