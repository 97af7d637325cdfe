package scopes

/** A handle on an open scope. */
class ScopeHandle
