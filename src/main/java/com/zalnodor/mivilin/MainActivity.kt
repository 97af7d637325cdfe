/*
 * Shows a playback bar for the item that NoisePlayerService's player currently holds, and sends
 * the user's taps back to that player through a MediaController. The controller is built
 * asynchronously in onStart and released in onStop. Until its future completes, controller is
 * null, so variant and play/pause taps do nothing. Player events copy the current media id and the
 * playing flag into Compose state, which recomposes the bar. Two local CountDownTimers exist only
 * to display time: one for the sleep timer that is broadcast to the service, and one for the
 * ten-second lockout on locked variants. The service can clear the displayed sleep timer through a
 * receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.zalnodor.mivilin

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import lock.isDeviceUnlocked
import mivilin.model.NoiseVariant
import mivilin.model.PlaybackState
import mivilin.ui.PlaybackBar
import playback.MediaItemMapper

/**
 * The launcher: shows PlaybackBar for the current item of NoisePlayerService and drives it through
 * a MediaController, connected while started.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Set by Hilt. It splits media ids into sound and variant, both for the bar and for the
     * lockout check.
     */
    @Inject
    lateinit var mediaItemMapper: MediaItemMapper

    /**
     * Replaced on every onStart with a new build of the controller.
     */
    private var controllerFuture: ListenableFuture<MediaController>? = null
    /**
     * The isDone check means get() never blocks the main thread, and null means not yet connected.
     */
    val controller: MediaController?
        get() = controllerFuture?.takeIf { it.isDone }?.get()

    /**
     * Null hides the whole bar, because composition shows PlaybackBar only for a media id it can
     * unpack.
     */
    private var mediaId by mutableStateOf<String?>(null)
    private var isPlaying by mutableStateOf(false)
    /**
     * Milliseconds left on the displayed sleep timer. Zero makes TimerButton show its label
     * instead.
     */
    private var timerMillis by mutableLongStateOf(0)
    /**
     * Milliseconds left on the lockout countdown. It is reset to 0 on every play/pause change.
     */
    private var sleepMillis by mutableLongStateOf(0)
    /**
     * Both timers are kept so they can be cancelled on reset, on restart or in onDestroy.
     */
    private var sleepTimer: CountDownTimer? = null
    private var lockout: CountDownTimer? = null

    private val playerListener = object : Player.Listener {
        // Runs after every batch of player events, so the Compose state follows any change made by
        // the service or by another controller.
        override fun onEvents(player: Player, events: Player.Events) = show(player)

        // Mirrors the service: a locked variant that starts playing restarts the 10 s lockout.
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Cancels the old lockout first, so two timers never write sleepMillis at once.
            // Pausing therefore stops and clears the countdown.
            lockout?.cancel()
            sleepMillis = 0
            // This is null with no controller or no current item. Null is not CLASSIC, so a locked
            // device also starts the lockout in that case. An id that unpack cannot read throws
            // here.
            val variant = controller?.currentMediaItem?.mediaId?.let { mediaItemMapper.unpack(it).category }
            // Example: PINK:DEEP starting to play on a locked device starts a 10 s countdown.
            // WHITE:CLASSIC, or any item on an unlocked device, never does.
            if (isPlaying && variant != NoiseVariant.CLASSIC && !isDeviceUnlocked()) {
                lockout = countDown(10_000) { sleepMillis = it }
            }
        }
    }

    /**
     * Receives the service's reset broadcast. Zeroing timerMillis turns the button back to its
     * label.
     */
    private val resetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sleepTimer?.cancel()
            timerMillis = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not exported, so only broadcasts from this app reach the receiver. The matching
        // unregister is in onDestroy.
        ContextCompat.registerReceiver(
            this,
            resetReceiver,
            IntentFilter(NoisePlayerService.ACTION_RESET_SLEEP_TIMER),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                    // unpack throws IllegalArgumentException or IndexOutOfBoundsException if the
                    // service ever reports an id it cannot read.
                    mediaId?.let { mediaItemMapper.unpack(it) }?.let { key ->
                        PlaybackBar(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            activeNoise = key.sound,
                            selectedVariant = key.category,
                            playbackState = if (isPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED,
                            isPremium = isDeviceUnlocked(),
                            onVariantClick = { play("${key.sound}:$it") },
                            onPlayPauseClick = { controller?.run { if (isPlaying) pause() else play() } },
                            onTimerClick = ::toggleSleepTimer,
                            timerMillis = timerMillis,
                            sleepMillis = sleepMillis,
                        )
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The token names NoisePlayerService, so the controller binds to that service's session.
        val token = SessionToken(this, ComponentName(this, NoisePlayerService::class.java))
        controllerFuture = MediaController.Builder(this, token).buildAsync().apply {
            // The main executor makes the listener and the Compose state writes run on the UI
            // thread.
            addListener({
                controller?.let {
                    it.addListener(playerListener)
                    // Shows the player's state right away, because onEvents fires only on later
                    // changes.
                    show(it)
                }
            }, ContextCompat.getMainExecutor(this@MainActivity))
        }
    }

    override fun onStop() {
        // Releases the controller if it is connected, or cancels a build still in progress.
        controllerFuture?.let(MediaController::releaseFuture)
        super.onStop()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(resetReceiver)
        // Stops the timers so they don't keep ticking into state of a destroyed activity.
        sleepTimer?.cancel()
        lockout?.cancel()
        super.onDestroy()
    }

    private fun show(player: Player) {
        mediaId = player.currentMediaItem?.mediaId
        isPlaying = player.isPlaying
    }

    /** Plays the item with [mediaId] from the service's list. */
    private fun play(mediaId: String) {
        // Drops the request while the controller is not yet connected.
        val controller = controller ?: return
        // first throws NoSuchElementException if the service's list has no item with this id. The
        // id comes from the bar, for example "WHITE:DEEP".
        val index = (0 until controller.mediaItemCount).first { controller.getMediaItemAt(it).mediaId == mediaId }
        // Moves to the start of the matching item before play.
        controller.seekToDefaultPosition(index)
        controller.play()
    }

    /** Starts a 30-minute sleep timer, or cancels the running one (the service's reset clears it here). */
    private fun toggleSleepTimer() {
        // A running timer makes this a cancel request (0 s). Otherwise it starts 30 × 60 = 1800 s.
        val seconds = if (timerMillis > 0) 0L else 30 * 60L
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(
            Intent(NoisePlayerService.ACTION_SET_SLEEP_TIMER)
                .setPackage(packageName)
                .putExtra(NoisePlayerService.EXTRA_SLEEP_TIMER_REMAINING_SECONDS, seconds)
        )
        // Only a start creates a local timer: 1800 s becomes 1,800,000 ms, which the button shows
        // as 30:00.
        if (seconds > 0) {
            sleepTimer = countDown(seconds * 1000) { timerMillis = it }
        }
    }

    /**
     * Ticks once a second, reports 0 at the end, and is already started when returned.
     */
    private fun countDown(millis: Long, show: (Long) -> Unit) =
        object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) = show(millisUntilFinished)

            override fun onFinish() = show(0)
        }.start()
}
