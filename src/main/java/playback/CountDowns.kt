/*
 * Two CountDownTimers write their remaining time into NoisePlayerService and ask it to recompute
 * the volume on each tick. Each timer ends by writing 0 and recomputing once more, so the service
 * sees the finished state.
 */
package playback

import android.os.CountDownTimer
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService

/**
 * Both timers report every 100 ms, ten times as often as MainActivity's one-second display timers.
 */
private const val TICK_MILLIS = 100L

/** The lockout of a locked variant: ten seconds, then the volume stays at zero. */
class LockoutCountDown(private val service: NoisePlayerService) :
    CountDownTimer(10_000, TICK_MILLIS) {

    override fun onTick(millisUntilFinished: Long) = update(millisUntilFinished)

    override fun onFinish() = update(0)

    private fun update(remaining: Long) {
        service.lockoutRemaining = remaining
        service.updateVolume()
    }
}

/** The sleep timer: counts [milliseconds] down, then the volume stays at zero. */
class SleepTimerCountDown(private val context: NoisePlayerService, milliseconds: Long) :
    CountDownTimer(milliseconds, TICK_MILLIS) {

    override fun onTick(millisUntilFinished: Long) = update(millisUntilFinished)

    override fun onFinish() = update(0)

    private fun update(remaining: Long) {
        context.sleepTimerRemaining = remaining
        context.updateVolume()
    }
}
