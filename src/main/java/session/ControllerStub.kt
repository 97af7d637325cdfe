/*
 * A controller-event handler interface, and the host type holding controller info.
 */
package session

/** Handles the events a session hands to one of its controllers. */
fun interface ControllerStub {
    fun handle(controllerInfo: SessionHost.ControllerInfo?)
}

interface SessionHost {
    class ControllerInfo
}
