/*
 * Runs MainActivity under Robolectric against a real NoisePlayerService player hosted by
 * ServiceRule. It taps the Compose bar and checks the result on the service's player. Each test
 * starts only after the controller has connected, because the bar appears only once an item is
 * reported.
 */
package com.zalnodor.mivilin

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 brings up the service before the activity rule launches MainActivity.
     */
    @get:Rule(order = 0)
    val host = ServiceRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun connect() {
        waitUntil { compose.activity.controller?.isConnected == true }
        compose.waitForIdle()
    }

    private fun playFromBar() {
        compose.onNodeWithContentDescription("Play noise").performClick()
        // Waits for the service's player to start, then for Compose to show the new state.
        waitUntil { host.player.isPlaying }
        compose.waitForIdle()
    }

    @Test
    fun showsTheBarForTheCurrentItem() {
        compose.onNodeWithText("White noise").assertIsDisplayed()
        val lefts = listOf("Classic", "Ambient", "Deep", "Super deep", "Clean").map {
            compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.left
        }
        // The pills are laid out left to right in enum order.
        assertEquals(lefts.sorted(), lefts)
        // The service starts on the first item of its list.
        assertEquals("WHITE:CLASSIC", host.player.currentMediaItem?.mediaId)
    }

    @Test
    fun playPauseTogglesTheService() {
        playFromBar()
        compose.onNodeWithContentDescription("Pause noise").performClick()
        waitUntil { !host.player.isPlaying }
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Play noise").assertIsDisplayed()
    }

    @Test
    fun pillClickPlaysThatVariant() {
        compose.onNodeWithText("Deep").performClick()
        // A pill tap both moves to that variant and starts playback.
        waitUntil { host.player.isPlaying && host.player.currentMediaItem?.mediaId == "WHITE:DEEP" }
    }

    @Test
    fun timerClickSetsTheSleepTimerUntilReset() {
        playFromBar()
        compose.onNodeWithText("Timer").performClick()
        val sent = shadowOf(compose.activity.application).broadcastIntents.last()
        assertEquals(NoisePlayerService.ACTION_SET_SLEEP_TIMER, sent.action)
        // 30 × 60 = 1800 seconds sent to the service.
        assertEquals(1800L, sent.getLongExtra(NoisePlayerService.EXTRA_SLEEP_TIMER_REMAINING_SECONDS, 0))
        // 1,800,000 ms is formatted as m:ss because it is under an hour.
        compose.onNodeWithText("30:00").assertIsDisplayed()
        // Sends the same broadcast the service uses to clear the timer.
        compose.activity.sendBroadcast(
            Intent(NoisePlayerService.ACTION_RESET_SLEEP_TIMER).setPackage(compose.activity.packageName)
        )
        idle(0)
        compose.waitForIdle()
        // The label returns once the receiver sets timerMillis to 0.
        compose.onNodeWithText("Timer").assertIsDisplayed()
    }
}
