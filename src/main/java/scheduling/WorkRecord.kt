package scheduling

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkRequest

object WorkRecord {
    class Details(
        val id: String,
        val state: WorkInfo.State,
        val tags: List<String> = emptyList(),
        val output: Data = Data.EMPTY,
        val progress: List<Data> = emptyList(),
        val runAttemptCount: Int = 0,
        val generation: Int = 0,
        val constraints: Constraints = Constraints.NONE,
        val initialDelay: Long = 0,
        val intervalDuration: Long = 0,
        val flexDuration: Long = 0,
        val backoffPolicy: BackoffPolicy = BackoffPolicy.EXPONENTIAL,
        val backoffDelayDuration: Long = WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS,
        val lastEnqueueTime: Long = 0,
        val periodCount: Int = 0,
        val nextScheduleTimeOverride: Long = Long.MAX_VALUE,
        val stopReason: Int = WorkInfo.STOP_REASON_NOT_STOPPED
    )

    object Timing {
        // Long.MAX_VALUE as the override means there is none.
        fun nextRunTime(
            isBackedOff: Boolean,
            runAttemptCount: Int,
            backoffPolicy: BackoffPolicy,
            backoffDelayDuration: Long,
            lastEnqueueTime: Long,
            periodCount: Int,
            isPeriodic: Boolean,
            initialDelay: Long,
            flexDuration: Long,
            intervalDuration: Long,
            nextScheduleTimeOverride: Long
        ): Long = when {
            isPeriodic && nextScheduleTimeOverride != Long.MAX_VALUE -> nextScheduleTimeOverride
            isBackedOff -> lastEnqueueTime + minOf(
                if (backoffPolicy == BackoffPolicy.LINEAR) backoffDelayDuration * runAttemptCount
                else Math.scalb(backoffDelayDuration.toDouble(), runAttemptCount - 1).toLong(),
                WorkRequest.MAX_BACKOFF_MILLIS
            )
            !isPeriodic -> lastEnqueueTime + initialDelay
            periodCount > 0 -> lastEnqueueTime + intervalDuration
            flexDuration < intervalDuration -> lastEnqueueTime + initialDelay + intervalDuration - flexDuration
            else -> lastEnqueueTime + initialDelay
        }
    }
}
