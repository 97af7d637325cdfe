/*
 * Records push intents by logging their URI form, which includes the extras, through Logger.
 */
package push

import android.content.Intent
import logging.Logger

object PushIntents {
    /** Logs a received push, extras included. */
    fun record(intent: Intent) {
        Logger.log("Push received: ${intent.toUri(0)}")
    }
}
