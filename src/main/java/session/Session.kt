/*
 * Small session types: a controller wrapper with a state listener, position snapshots compared by
 * media id, a client whose info is swapped for a new position, and single-method job, refresh and
 * responder interfaces.
 */
package session

class ControllerImpl(val controller: Controller) {
    class Controller(val listener: Listener)

    fun interface Listener {
        fun onStateChanged()
    }

    fun interface ClientTask {
        fun run(controllerInfo: SessionHost.ControllerInfo?)
    }
}

/** A playback position of one media item, taken at a time. */
class PositionSnapshot(val mediaId: String, val timestamp: Long)

object SessionPositions {
    /** Both snapshots are of the same media item. */
    fun matches(a: PositionSnapshot, b: PositionSnapshot) = a.mediaId == b.mediaId
}

/** The binder a session hands out. */
class SessionBinder

/**
 * info is a var so a new position can replace it, while the old Info object stays unchanged.
 */
class SessionClient(val isConnected: Boolean, val pendingRequests: List<Any>, var info: Info) {
    class Info(val position: PositionSnapshot) {
        /**
         * Returns a new Info and leaves the receiver as it was.
         */
        fun withPosition(position: PositionSnapshot) = Info(position)
    }
}

interface SessionQueue {
    fun interface Job {
        fun applyTo(client: SessionClient)
    }
}

fun interface PlayerWrapper {
    fun refresh()
}

interface SessionService {
    fun interface Responder {
        fun respond(stub: ControllerStub?, controllerInfo: SessionHost.ControllerInfo?, eventTarget: Int): Any?
    }
}

abstract class SessionStub : ControllerStub
