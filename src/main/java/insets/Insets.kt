package insets

import android.view.View
import androidx.core.view.WindowInsetsCompat

/** Window insets, backed by androidx.core. */
class WindowInsetsState(val impl: WindowInsetsCompat) {
    companion object {
        val CONSUMED = WindowInsetsState(WindowInsetsCompat.CONSUMED)
    }
}

fun interface InsetsListener {
    fun onApplyInsets(view: View, insets: WindowInsetsState): WindowInsetsState
}
