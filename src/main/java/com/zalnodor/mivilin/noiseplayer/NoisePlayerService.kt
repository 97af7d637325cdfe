/*
 * Runs a media session that loops a noise track with ExoPlayer and fades its volume as either of
 * two countdowns nears zero. Broadcasts from inside the app set or clear the sleep timer and
 * report device unlock. A play-state change starts the lockout countdown when a non-classic track
 * plays on a locked device. Both countdowns meet in sleepTimerRemaining and lockoutRemaining, and
 * updateVolume turns the smaller into a volume level. Delayed restarts run as main-thread
 * coroutines under one SupervisorJob, which onDestroy cancels before releasing the player and
 * session.
 */
package com.zalnodor.mivilin.noiseplayer

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import lock.isDeviceUnlocked
import logging.Logger
import mivilin.model.NoiseVariant
import playback.LockoutCountDown
import playback.MediaItemMapper
import playback.SleepTimerCountDown

@AndroidEntryPoint(MediaSessionService::class)
class NoisePlayerService : Hilt_NoisePlayerService() {

    @Inject
    lateinit var mediaItemMapper: MediaItemMapper

    private lateinit var player: ExoPlayer
    private var mediaSession: MediaSession? = null
    /**
     * Lazy, because mediaItemMapper is injected only during super.onCreate; the first read is in
     * onCreate after that call.
     */
    private val mediaItems: List<MediaItem> by lazy {
        mediaItemMapper.createMediaItems(this)
    }
    private var sleepTimer: SleepTimerCountDown? = null
    /**
     * Holds the pending two-second delayed sleep timer start, so a newer request can cancel an
     * older one that has not fired yet.
     */
    private var resetJob: Job? = null
    private var volumeJob: Job? = null
    /**
     * Under a SupervisorJob, a failing child coroutine does not cancel its siblings; onDestroy
     * cancels this one job to stop them all.
     */
    private val supervisorJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + supervisorJob)

    // milliseconds left on the sleep timer, Long.MAX_VALUE when not running
    var sleepTimerRemaining: Long = Long.MAX_VALUE
    private val sleepTimerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -1, which takes the reset branch, the same as zero.
            resetSleepTimerState(intent.getLongExtra(EXTRA_SLEEP_TIMER_REMAINING_SECONDS, -1))
        }
    }
    private var lockoutTimer: LockoutCountDown? = null

    // milliseconds left on the lockout timer, Long.MAX_VALUE when not running
    var lockoutRemaining: Long = Long.MAX_VALUE
    /**
     * Reacts only to an unlocked device; a broadcast that arrives while the device is still locked
     * leaves the lockout running.
     */
    private val unlockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isDeviceUnlocked()) {
                cancelLockout()
            }
        }
    }
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // reset the volume if needed
            restoreVolume()

            // A missing media id gives false, so nothing is locked out when no item is current.
            val isLockable = mediaSession?.player?.currentMediaItem?.mediaId
                ?.let { mediaItemMapper.unpack(it).category != NoiseVariant.CLASSIC } == true
            if (isPlaying
                && !isDeviceUnlocked()
                && isLockable
            ) {
                Logger.log("Lockout timer is restarting")
                lockoutTimer?.cancel()
                // Any older countdown is cancelled first, so only one lockout timer runs at a
                // time.
                lockoutTimer = LockoutCountDown(this@NoisePlayerService).apply { start() }
                // Passing 0 clears the sleep timer and tells the UI it was reset.
                resetSleepTimerState(0)
            } else {
                cancelLockout()
            }

            volumeJob?.cancel()
            if (isPlaying) {
                mediaSession?.player?.currentMediaItem?.mediaId?.let {
                    try {
                        mediaItemMapper.unpack(it).sound
                    } catch (_: Exception) {
                        // the media id may not be parseable
                        null
                    }
                }
            } else {
                volumeJob = serviceScope.launch(supervisorJob) {
                    suspendCancellableCoroutine<Unit> { }
                }
            }
        }
    }

    /**
     * Every controller gets the same session; after onDestroy this returns null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo) = mediaSession

    private fun cancelLockout() {
        Logger.log("Lockout timer is canceling")
        lockoutTimer?.cancel()
        lockoutRemaining = Long.MAX_VALUE
        updateVolume()
    }

    private fun restoreVolume() {
        if (player.volume != 1f) {
            player.volume = 1f
        }
    }

    /**
     * A positive value starts a new countdown after two seconds, and sleepTimerRemaining keeps its
     * value until then. Zero or less stops it at once, sets full-time remaining and broadcasts
     * ACTION_RESET_SLEEP_TIMER to this package.
     */
    fun resetSleepTimerState(sleepTimerSeconds: Long) {
        resetJob?.cancel()
        sleepTimer?.cancel()
        if (sleepTimerSeconds > 0) {
            resetJob = serviceScope.launch(supervisorJob) {
                // restart the countdown after a two second delay
                delay(2 * 1000)
                sleepTimer?.cancel()
                sleepTimer = SleepTimerCountDown(
                    context = this@NoisePlayerService,
                    milliseconds = sleepTimerSeconds * 1000
                ).apply { start() }
            }
        } else {
            sleepTimerRemaining = Long.MAX_VALUE
            updateVolume()

            // tell the UI that the sleep timer was reset
            val intent = Intent(ACTION_RESET_SLEEP_TIMER)
            // With the package set, only this app's receivers get the reset broadcast.
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }
    }

    fun updateVolume() {
        // A running lockout fades over 3 seconds, otherwise the fade is 15 seconds. For example,
        // 2000 ms of lockout left gives 2 < 3 and volume 2000 / 3000 ≈ 0.67. With only the sleep
        // timer, 15500 ms gives 15, not below 15, so the volume stays full. When both are
        // Long.MAX_VALUE the volume returns to 1.
        val remaining = minOf(sleepTimerRemaining, lockoutRemaining)
        val fadeTime = if (lockoutRemaining != Long.MAX_VALUE) 3 else 15
        if (remaining / 1000 < fadeTime) {
            // linear fade to zero
            player.volume = remaining / (fadeTime * 1000).toFloat()
        } else {
            // reset
            restoreVolume()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Both receivers are not exported, so only broadcasts from this app reach them.
        ContextCompat.registerReceiver(
            this,
            sleepTimerReceiver,
            IntentFilter(ACTION_SET_SLEEP_TIMER),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            unlockReceiver,
            IntentFilter(ACTION_SET_UNLOCK_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The player takes audio focus, pauses when audio becomes noisy, holds a wake lock while
        // playing and repeats the current item forever.
        player = ExoPlayer.Builder(this)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()
            .apply {
                addListener(playerListener)
                setMediaItems(mediaItems)
                repeatMode = Player.REPEAT_MODE_ONE
                prepare()
            }

        // This may be null if the package has no launcher activity; the extras are set only when
        // it exists.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        launchIntent?.apply {
            putExtra("notification", true)
            putExtra("show_relaunch", false)
        }

        mediaSession = MediaSession.Builder(this, player)
            .setSessionActivity(
                PendingIntent.getActivity(
                    this,
                    982235,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE
                ),
            )
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(sleepTimerReceiver)
        unregisterReceiver(unlockReceiver)
        // Stops pending reset and volume jobs and both countdowns before the player is released.
        supervisorJob.cancel()
        sleepTimer?.cancel()
        lockoutTimer?.cancel()
        player.release()
        // Errors from releasing the session are ignored, so the field is always cleared to null.
        mediaSession?.let {
            try {
                it.release()
            } catch (_: Exception) {
            }
        }
        mediaSession = null
    }

    companion object {
        const val ACTION_SET_SLEEP_TIMER = "NoisePlayerService.ACTION_SET_SLEEP_TIMER"
        const val ACTION_RESET_SLEEP_TIMER = "NoisePlayerService.ACTION_RESET_SLEEP_TIMER"
        const val ACTION_SET_UNLOCK_STATUS = "NoisePlayerService.ACTION_SET_UNLOCK_STATUS"
        /**
         * Carries the sleep timer length in seconds; resetSleepTimerState multiplies it by 1000.
         */
        const val EXTRA_SLEEP_TIMER_REMAINING_SECONDS =
            "NoisePlayerService.EXTRA_SLEEP_TIMER_REMAINING_SECONDS"
    }
}
