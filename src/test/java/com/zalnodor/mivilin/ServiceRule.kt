/*
 * Hosts NoisePlayerService in Robolectric for one test. before() creates it and registers the
 * binder it returns for the session interface, so later binds to that component reach it. after()
 * destroys it once. idle and waitUntil advance the main looper, where the service's callbacks run.
 */
package com.zalnodor.mivilin

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import com.zalnodor.mivilin.noiseplayer.NoisePlayerService
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the host's part: creates NoisePlayerService and binds controllers to it. */
class ServiceRule : ExternalResource() {
    private val controller = Robolectric.buildService(NoisePlayerService::class.java)
    val service: NoisePlayerService get() = controller.get()
    /**
     * single() throws unless exactly one session exists, so read this before destroy() empties the
     * list.
     */
    val player: Player get() = service.sessions.single().player
    private var destroyed = false

    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        val name = ComponentName(app, NoisePlayerService::class.java)
        controller.create()
        val binder = service.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(name))
        // Without this registration, a bind to the service component would not get the session
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder)
    }

    override fun after() = destroy()

    fun destroy() {
        // The flag lets a test destroy early without after() destroying a second time.
        if (!destroyed) controller.destroy()
        destroyed = true
    }
}

/** Steps the main looper (10 ms a step) until [condition] holds; fails after 10 s of real time. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        idle(10)
        // The real sleep gives threads outside the looper time to progress between steps.
        Thread.sleep(5)
    }
}

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
