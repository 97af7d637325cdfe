package jobs

import session.SessionHost

interface JobRunner {
    fun interface Step {
        fun run(eventTime: SessionHost.ControllerInfo?)
    }
}
