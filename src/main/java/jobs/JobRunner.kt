/*
 * A job step that runs against one session controller's info.
 */
package jobs

import session.SessionHost

interface JobRunner {
    fun interface Step {
        fun run(controllerInfo: SessionHost.ControllerInfo?)
    }
}
