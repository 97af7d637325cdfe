/*
 * Tests DispatchAdapter, which is built from a target and an integer selector. The selector picks
 * which behaviour a call performs: player and analytics dispatch, position updates, controller
 * runs, insets, push and task callbacks, activity results, and factory or function use. The tests
 * run under Robolectric so that Android classes, logcat and activities work on the JVM.
 */
package app.callbacks

import actions.PendingAction
import analytics.PlaybackAnalytics
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import com.applovin.impl.v4_2
import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.zipoapps.premiumhelper.ui.splash.WarmSplashActivity
import components.ComponentSource
import java.io.IOException
import loading.LoadData
import loading.LoadInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import player.PlayerStateInfo
import session.ControllerImpl
import session.ControllerStub
import session.PositionSnapshot
import session.SessionBinder
import session.SessionClient
import session.SessionHost

@RunWith(RobolectricTestRunner::class)
class DispatchAdapterTest {

    @Test
    fun invokeReachesListenerAndAnalytics() {
        val calls = mutableListOf<Pair<String, Any?>>()
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) { calls += "error" to error }
            override fun onPlayerErrorChanged(error: PlaybackException?) { calls += "changed" to error }
            override fun onMetadata(metadata: Metadata) { calls += "metadata" to metadata }
        }
        val error = PlaybackException(null, null, PlaybackException.ERROR_CODE_UNSPECIFIED)
        val metadata = Metadata()
        DispatchAdapter(error, 1).invoke(listener)
        DispatchAdapter(PlayerStateInfo(error), 6).invoke(listener)
        DispatchAdapter(metadata, 8).invoke(listener)
        assertEquals(listOf("error" to error, "changed" to error, "metadata" to metadata), calls)

        val data = LoadData()
        var loaded: LoadData? = null
        // The five-argument constructor hands its LoadData to onLoadData. assertSame checks that
        // it is the same instance.
        DispatchAdapter(null, LoadInfo(), data, null, false).invoke(object : PlaybackAnalytics {
            override fun onLoadData(loadData: LoadData?) { loaded = loadData }
        })
        assertSame(data, loaded)
    }

    @Test
    fun applyToTakesOnlyNewerMatchingSnapshot() {
        val held = PositionSnapshot("a", 10)
        val newer = PositionSnapshot("a", 11)
        fun positionAfter(s: PositionSnapshot, connected: Boolean = true, pending: List<Any> = emptyList()) =
            SessionClient(connected, pending, SessionClient.Info(held)).also { DispatchAdapter(s, 0).applyTo(it) }.info.position
        assertSame(newer, positionAfter(newer))
        // An equal timestamp (10) is not newer, so the held snapshot stays.
        assertSame(held, positionAfter(PositionSnapshot("a", 10)))
        // Id b does not match a, even though 11 is later.
        assertSame(held, positionAfter(PositionSnapshot("b", 11)))
        assertSame(held, positionAfter(newer, connected = false))
        assertSame(held, positionAfter(newer, pending = listOf(1)))
    }

    /**
     * Selector 3 notifies the controller's listener once and ignores the info. Selector 4 passes
     * the info on to the stub.
     */
    @Test
    fun runNotifiesListenerOrHandsToStub() {
        var changes = 0
        DispatchAdapter(ControllerImpl(ControllerImpl.Controller { changes++ }), 3).run(null)
        assertEquals(1, changes)

        val info = SessionHost.ControllerInfo()
        var handled: SessionHost.ControllerInfo? = null
        DispatchAdapter(ControllerStub { handled = it }, 4).run(info)
        assertSame(info, handled)
    }

    @Test
    fun onApplyWindowInsetsSetsSplashMargin() {
        val activity = Robolectric.buildActivity(WarmSplashActivity::class.java).setup().get()
        val view = View(activity).apply { layoutParams = MarginLayoutParams(0, 0) }
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 126)).build()
        val adapter = DispatchAdapter(activity, 0)

        // The insets are consumed even before the activity has a view to adjust.
        assertSame(WindowInsetsCompat.CONSUMED, adapter.onApplyWindowInsets(view, insets))
        // The margin stays 0 until d is assigned the view.
        assertEquals(0, (view.layoutParams as MarginLayoutParams).bottomMargin)
        activity.d = view
        assertSame(WindowInsetsCompat.CONSUMED, adapter.onApplyWindowInsets(view, insets))
        // The new margin is the inset plus 48: 126 + 48 = 174.
        assertEquals(48 + 126, (view.layoutParams as MarginLayoutParams).bottomMargin)
    }

    @Test
    fun pushesAreChainedAndTasksForwarded() {
        // A null success result logs nothing, not even the queued m0, as the log assertion below
        // shows.
        DispatchAdapter(FirebaseMessaging({ it.run() }, listOf(message("m0"))), 5).onSuccess(null)
        val messaging = FirebaseMessaging({ it.run() }, listOf(message("m2"), message("m3")))
        // Logs m1 first, then the queued m2 and m3 in order.
        DispatchAdapter(messaging, 5).onSuccess(message("m1"))
        assertEquals(
            listOf("m1", "m2", "m3").map { "Push received: #Intent;action=$it;end" },
            ShadowLog.getLogsForTag("NoisePlayer").map { it.msg }
        )
        assertNull(messaging.d.c.proxiedNotificationData.result)

        val done = TaskCompletionSource<Any?>()
        // then copies a successful task's result into the source.
        DispatchAdapter(done, 0).then(Tasks.forResult<Any?>("r"))
        assertEquals("r", done.task.result)
        val failed = TaskCompletionSource<Any?>()
        val e = IOException()
        // A failed task passes its exact exception on, not a wrapper.
        DispatchAdapter(failed, 0).then(Tasks.forException<Any?>(e))
        assertSame(e, failed.task.exception)
    }

    @Test
    fun resultCreateAndApply() {
        var runs = 0
        val adapter = DispatchAdapter(PendingAction { runs++ }, 0)
        // Of these two codes, exactly one runs the action, so runs ends at 1.
        adapter.onActivityResult(1347566)
        adapter.onActivityResult(0)
        assertEquals(1, runs)
        // create ignores the source and returns the target itself.
        assertSame(adapter.target, adapter.create(ComponentSource()))

        val result = CallbackResult()
        // With selector 0, apply returns its argument unchanged.
        assertSame(result, adapter.apply(result))
        val binder = SessionBinder()
        val ad = v4_2()
        // Selector 12 pairs the binder with the argument, while selector 4 puts both into a list.
        assertEquals(binder to ad, DispatchAdapter(binder, 12).apply(ad))
        assertEquals(listOf(binder, ad), DispatchAdapter(binder, 4).apply(ad))
    }

    /** CloudMessage has no public constructor: read one from a Parcel holding its intent. */
    private fun message(action: String): CloudMessage {
        // Writes a safe-parcelable object whose field 1 is the intent.
        val parcel = Parcel.obtain()
        val header = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeParcelable(parcel, 1, Intent(action), 0, false)
        SafeParcelWriter.finishObjectHeader(parcel, header)
        // Rewinds the parcel. Otherwise the read would start after the written data.
        parcel.setDataPosition(0)
        return CloudMessage.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }
}
