/*
 * A single-value consumer interface, and a static helper that logs at debug level.
 */
package mediautil

import android.util.Log

fun interface ValueConsumer {
    fun accept(x: Any?)
}

object LogUtil {
    @JvmStatic
    fun log(tag: String?, message: String) {
        Log.d(tag, message)
    }
}
