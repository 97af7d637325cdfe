// Stand-in for the premium helper SDK's WarmSplashActivity (obfuscated field d, not served).
package com.zipoapps.premiumhelper.ui.splash

import android.app.Activity
import android.view.View

class WarmSplashActivity : Activity() {
    var d: View? = null
}
