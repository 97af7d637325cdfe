package mediautil

import android.util.Log
import media.EventFlags

interface Listeners {
    fun interface Event {
        fun invoke(value: Any?)
    }

    fun interface FinishedEvent {
        fun onIterationFinished(arg1: Any?, arg2: EventFlags?)
    }
}

fun interface ValueConsumer {
    fun accept(x: Any?)
}

object LogUtil {
    @JvmStatic
    fun log(tag: String?, message: String) {
        Log.d(tag, message)
    }
}
