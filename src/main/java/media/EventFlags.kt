package media

/** The flags of the events that one listener iteration delivered. */
class EventFlags
