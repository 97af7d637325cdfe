/*
 * A fun interface, so a lambda can stand in as a PendingAction.
 */
package actions

/** An action held until its result arrives. */
fun interface PendingAction {
    fun invoke()
}
