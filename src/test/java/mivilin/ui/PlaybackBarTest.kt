/*
 * Renders PlaybackBar alone in a Compose host and checks how its title, pills, play button and
 * labels follow its arguments. The fields are snapshot state read inside setContent, so assigning
 * one recomposes the bar, and the next node lookup waits for idle first. Values set before show()
 * are the first ones composed.
 */
package mivilin.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import mivilin.model.NoiseType
import mivilin.model.NoiseVariant
import mivilin.model.PlaybackState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackBarTest {
    // createComposeRule hosts the bar in a ComponentActivity, which the app's manifest does not list.
    @get:Rule(order = 0)
    val hostActivity = TestRule { base, _ ->
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // The activity is registered when the rule is applied; returning base unchanged then runs
        // the test as usual.
        base
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private var noise by mutableStateOf(NoiseType.WHITE)
    private var variant by mutableStateOf(NoiseVariant.CLASSIC)
    private var state by mutableStateOf(PlaybackState.PAUSED)
    private var premium by mutableStateOf(false)
    private var timerMillis by mutableStateOf(0L)
    private var sleepMillis by mutableStateOf(0L)

    private fun show() = compose.setContent {
        MaterialTheme {
            PlaybackBar(
                Modifier, noise, variant, state, premium, {}, {}, {}, timerMillis, sleepMillis
            )
        }
    }

    /**
     * Width is in pixels, and with Robolectric's default mdpi density 1 dp is 1 px.
     */
    private fun width(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().size.width

    @Test
    fun titlePillsAndLocks() {
        show()
        for ((type, name) in NoiseType.entries.zip(listOf("White", "Pink", "Green", "Brown"))) {
            noise = type
            compose.onNodeWithText("$name noise").assertExists()
        }
        val locked = listOf("Classic", "Ambient").map(::width)
        premium = true
        compose.waitForIdle()
        val unlocked = listOf("Classic", "Ambient").map(::width)
        // only the locked pill carries the 18 dp lock icon and its 4 dp spacing
        assertEquals(locked[0], unlocked[0])
        // 22 is 18 + 4 dp at density 1. Classic keeps its width, so it carries no lock.
        assertEquals(22, locked[1] - unlocked[1])
    }

    @Test
    fun playPauseAndTimerFollowTheState() {
        show()
        compose.onNodeWithContentDescription("Play noise").assertExists()
        // While paused with no timer, the Timer button is hidden.
        compose.onNodeWithText("Timer").assertDoesNotExist()
        state = PlaybackState.PLAYING
        compose.onNodeWithContentDescription("Pause noise").assertExists()
        compose.onNodeWithText("Timer").assertExists()
        state = PlaybackState.PAUSED
        timerMillis = 3_725_000
        // 3 725 000 ms is 3 725 s, or 1 h 2 min 5 s, shown as 1:02:05 even while paused.
        compose.onNodeWithText("1:02:05").assertExists()
    }

    @Test
    fun sleepLabelOnlyWhileALockedVariantPlays() {
        // Set before show() so the first composition already has 5 000 ms, which formats as 0:05.
        sleepMillis = 5_000
        state = PlaybackState.PLAYING
        show()
        // The label needs a locked variant; Classic is not one, but DEEP is.
        compose.onNodeWithText("Sleeping in 0:05").assertDoesNotExist()
        variant = NoiseVariant.DEEP
        compose.onNodeWithText("Sleeping in 0:05").assertExists()
        // the timer button is hidden while a locked variant plays with no timer
        compose.onNodeWithText("Timer").assertDoesNotExist()
        state = PlaybackState.PAUSED
        compose.onNodeWithText("Sleeping in 0:05").assertDoesNotExist()
        state = PlaybackState.PLAYING
        premium = true
        // Premium removes the label even while DEEP plays.
        compose.onNodeWithText("Sleeping in 0:05").assertDoesNotExist()
    }
}
