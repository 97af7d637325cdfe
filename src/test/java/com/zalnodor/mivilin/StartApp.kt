/*
 * Smoke-tests MainActivity against the real service. The host rule registers the service binder
 * before the activity launches. The test clicks play and waits on the service's own player. It
 * then prints every semantics node's text and content description and draws the decor view into a
 * PNG.
 */
package com.zalnodor.mivilin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in Robolectric (`mvn -B test -Dtest=StartApp`): the launcher activity connects to
 * NoisePlayerService, the bar's play button plays the first item, and what the screen shows is
 * printed and saved to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0)
    val host = ServiceRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The activity's controller is nullable, so the click waits until it exists and is
        // connected.
        waitUntil { compose.activity.controller?.isConnected == true }
        compose.onNodeWithContentDescription("Play noise").performClick()
        waitUntil { host.player.isPlaying }
        compose.waitForIdle()
        println("Playing ${host.player.currentMediaItem?.mediaId}")
        // The always-true matcher selects every node. The unmerged tree keeps each child's text
        // and description separate instead of folding them into a parent.
        compose.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
            .forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.let { println("Text: ${it.joinToString()}") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.let { println("Button: ${it.joinToString()}") }
            }
        val view = compose.activity.window.decorView
        // createBitmap throws if the view has zero width or height, so this needs the activity
        // laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start.png")
    }
}
