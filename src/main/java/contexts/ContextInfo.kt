package contexts

/** The context a scope was opened in. */
class ContextInfo
