/*
 * Tests NoisePlayerService through a MediaController, app broadcasts and the rule's view of the
 * service's own player. The rule creates the service before connect() builds the controller, and
 * release() runs before the rule destroys it. Simulated time from idle drives the volume changes
 * and timers, so the durations below are looper time, not real time.
 */
package com.zalnodor.mivilin.noiseplayer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.zalnodor.mivilin.ServiceRule
import com.zalnodor.mivilin.idle
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService.Companion.ACTION_RESET_SLEEP_TIMER
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService.Companion.ACTION_SET_SLEEP_TIMER
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService.Companion.ACTION_SET_UNLOCK_STATUS
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService.Companion.EXTRA_SLEEP_TIMER_REMAINING_SECONDS
import com.zalnodor.mivilin.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import playback.MediaItemMapper

@RunWith(RobolectricTestRunner::class)
class NoisePlayerServiceTest {
    @get:Rule
    val host = ServiceRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: MediaController
    private val volume get() = host.player.volume

    @Before
    fun connect() {
        val token = SessionToken(app, ComponentName(app, NoisePlayerService::class.java))
        val future = MediaController.Builder(app, token).buildAsync()
        // The connection completes on the main looper, so the future is only done once the looper
        // is stepped; get() then returns without blocking.
        waitUntil { future.isDone }
        controller = future.get()
    }

    @After
    fun release() = controller.release()

    private fun send(action: String, seconds: Long? = null) {
        val intent = Intent(action).setPackage(app.packageName)
        seconds?.let { intent.putExtra(EXTRA_SLEEP_TIMER_REMAINING_SECONDS, it) }
        app.sendBroadcast(intent)
        // idle(0) runs the receiver queued on the main looper, so the next assertion sees its
        // effect.
        idle(0)
    }

    private fun playItem(index: Int) {
        controller.seekToDefaultPosition(index)
        controller.play()
        waitUntil { controller.isPlaying }
    }

    @Test
    fun sessionOpensTheAppAndListsEveryItem() {
        val intent = shadowOf(controller.sessionActivity).savedIntent
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, intent.component)
        assertTrue(intent.getBooleanExtra("notification", false))
        assertFalse(intent.getBooleanExtra("show_relaunch", true))
        val mapper = MediaItemMapper()
        // Every item's mediaId must unpack, and 20 distinct keys means no two items share one.
        val keys = (0 until controller.mediaItemCount).map { mapper.unpack(controller.getMediaItemAt(it).mediaId) }
        assertEquals(20, keys.toSet().size)
        assertThrows(IllegalArgumentException::class.java) { mapper.unpack("LOUD:CLASSIC") }
    }

    @Test
    fun playsTheFirstItemInALoopAndPauses() {
        controller.play()
        waitUntil { controller.isPlaying }
        assertEquals("WHITE:CLASSIC", host.player.currentMediaItem?.mediaId)
        assertEquals(Player.REPEAT_MODE_ONE, controller.repeatMode)
        controller.pause()
        waitUntil { !host.player.isPlaying }
    }

    @Test
    fun lockedVariantFadesOutUntilUnlocked() {
        playItem(0)
        // Item 0 keeps full volume after 11 s. Item 1 stays at 1 through 6 s, is partway down at
        // 8.5 s and is silent by 10.5 s of simulated time.
        idle(11_000)
        assertEquals(1f, volume)
        controller.pause()
        waitUntil { !controller.isPlaying }
        playItem(1)
        idle(6_000)
        assertEquals(1f, volume)
        idle(2_500)
        assertTrue(volume in 0.1f..0.9f)
        idle(2_000)
        assertEquals(0f, volume)
        send(ACTION_SET_UNLOCK_STATUS)
        assertEquals(0f, volume)
        // commit writes synchronously, so the next broadcast finds unlocked set; the broadcast
        // sent before it left the volume at 0.
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("unlocked", true).commit()
        send(ACTION_SET_UNLOCK_STATUS)
        assertEquals(1f, volume)
    }

    @Test
    fun sleepTimerStartsLateFadesAndResets() {
        send(ACTION_SET_SLEEP_TIMER, 20)
        idle(1_900)
        // Long.MAX_VALUE after 1.9 s means the 20 s timer has not begun counting yet.
        assertEquals(Long.MAX_VALUE, host.service.sleepTimerRemaining)
        idle(12_600)
        // At 14.5 s the volume should equal remaining / 15 000, a linear fade. For example,
        // remaining 7 500 gives 0.5, and a volume below 0.6 means under 9 000 remains.
        assertEquals(host.service.sleepTimerRemaining / 15_000f, volume, 0.01f)
        assertTrue(volume < 0.6f)
        send(ACTION_SET_SLEEP_TIMER, 0)
        assertEquals(1f, volume)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == ACTION_RESET_SLEEP_TIMER })
    }

    @Test
    fun destroyReleasesSessionReceiversAndTimers() {
        // The player is taken before destroy, because after it the empty session list makes
        // host.player throw.
        val player = host.player as ExoPlayer
        playItem(1)
        send(ACTION_SET_SLEEP_TIMER, 20)
        idle(2_500)
        host.destroy()
        // Values unchanged after a further second show that the sleep and lockout timers stopped
        // counting at destroy.
        val remaining = host.service.sleepTimerRemaining to host.service.lockoutRemaining
        idle(1_000)
        assertEquals(remaining, host.service.sleepTimerRemaining to host.service.lockoutRemaining)
        waitUntil { !controller.isConnected }
        assertTrue(player.isReleased)
        assertTrue(host.service.sessions.isEmpty())
        assertTrue(shadowOf(app).registeredReceivers.none {
            it.intentFilter.hasAction(ACTION_SET_SLEEP_TIMER) || it.intentFilter.hasAction(ACTION_SET_UNLOCK_STATUS)
        })
    }
}
