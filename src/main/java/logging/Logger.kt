/*
 * Writes debug messages to logcat under the fixed NoisePlayer tag.
 */
package logging

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("NoisePlayer", message)
    }
}
