package app.callbacks

/** What a callback hands back to its caller. */
class CallbackResult
