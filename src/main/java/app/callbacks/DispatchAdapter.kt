/*
 * Wraps one target object and an integer type code in a single callback that many listener, task,
 * factory and window-insets interfaces accept. Each interface method casts target to the class it
 * expects. Where several behaviours share one method, it branches on type. Type and target must
 * agree: a method reached with a target of another class throws ClassCastException at its cast.
 * The secondary constructors fix the type code at 10, 9 or 15 and keep only one argument as
 * target. onSuccess creates a further adapter with type 5 and the same messaging object as target.
 */
package app.callbacks

import actions.PendingAction

import analytics.PlaybackAnalytics

import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultCallback
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v4_2
import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.zipoapps.premiumhelper.ui.splash.WarmSplashActivity

import components.ComponentSource
import components.InstanceFactory

import contexts.ContextInfo

import functions.ValueFunction

import java.io.IOException

import jobs.JobRunner

import loading.LoadData
import loading.LoadInfo

import pipeline.Transform

import player.PlayerStateInfo

import push.PushIntents

import scopes.ScopeHandle

import session.ControllerImpl
import session.ControllerStub
import session.PositionSnapshot
import session.SessionBinder
import session.SessionClient
import session.SessionHost
import session.SessionPositions
import session.SessionQueue

class DispatchAdapter(
    val target: Any?,
    val type: Int
) : ValueFunction,
    ListenerSet.Event<Any>,
    SessionQueue.Job,
    ControllerImpl.ClientTask,
    OnSuccessListener<Any?>,
    ActivityResultCallback<Any?>,
    Transform,
    OnApplyWindowInsetsListener,
    JobRunner.Step,
    InstanceFactory,
    Continuation<Any?, Any?> {

    /**
     * Keeps only loadData, under type 10, and drops the other arguments; invoke's else branch
     * later passes that loadData to onLoadData.
     */
    constructor(
        eventInfo: PlaybackAnalytics.EventInfo?,
        loadInfo: LoadInfo?,
        loadData: LoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) : this(loadData, 10)

    /**
     * Keeps the list as target under type 9; invoke's type-9 branch only checks the listener's
     * class and never reads the list.
     */
    constructor(
        eventInfo: PlaybackAnalytics.EventInfo?,
        items: List<*>?
    ) : this(items, 9)

    constructor(
        handle: ScopeHandle?,
        context: ContextInfo?
    ) : this(handle, 15)

    /**
     * Returns the stored target for any source and any type, so every call hands back the same
     * object.
     */
    override fun create(source: ComponentSource?): Any? {
        return target
    }

    /**
     * Type 0 casts, type 12 forwards to one call, and every other type, including 9, 10 and 15
     * from the secondary constructors, takes the else branch.
     */
    override fun apply(input: Any?): Any? {

        when (type) {

            0 -> {
                return input as CallbackResult?
            }

            12 -> {
                return com.applovin.impl.sdk.ad.b_2.z(target as SessionBinder?, input as v4_2?)
            }

            else -> {
                return AppLovinNativeAdImpl.v(target as SessionBinder?, input as v4_2?)
            }
        }
    }

    override fun applyTo(client: SessionClient) {

        if (client.isConnected && client.pendingRequests.isEmpty()) {

            val heldPosition = client.info.position
            val position = target as PositionSnapshot

            // The strict less-than keeps the held position when both timestamps are equal; e.g.
            // held 100 and snapshot 120 update only if matches also accepts the pair.
            if (heldPosition.timestamp < position.timestamp && SessionPositions.matches(
                    position,
                    heldPosition
                )
            ) {

                client.info = client.info.withPosition(position)
            }
        }
    }

    /**
     * Type 3 notifies the controller's listener and ignores controllerInfo; every other type hands
     * controllerInfo to the ControllerStub target.
     */
    override fun run(controllerInfo: SessionHost.ControllerInfo?) {
        when (type) {
            3 -> (target as ControllerImpl).controller.listener.onStateChanged()
            else -> (target as ControllerStub).handle(controllerInfo)
        }
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {

        // Only the bottom edge of the system bars counts; e.g. a 48 px navigation bar adds 48 px
        // to the fixed dimension.
        val insetBottom =
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

        val activity = target as WarmSplashActivity
        // Nothing changes when d is null, but the insets are still reported as consumed, so they
        // are not passed on to child views.
        activity
            .d?.apply {
                (layoutParams as ViewGroup.MarginLayoutParams)
                    .bottomMargin =
                    activity.resources.getDimensionPixelSize(2131166233) +
                            insetBottom

                // Assigning layoutParams back to itself makes the view request a new layout with
                // the edited margin; editing the field alone does not.
                layoutParams = layoutParams
            }
        return WindowInsetsCompat.CONSUMED
    }
    /**
     * Type 1 reports a playback error, 6 reports the error held in a PlayerStateInfo, 8 delivers
     * metadata, 9 only checks the listener class, and every other type reports load data.
     */
    override fun invoke(value: Any) {
        when (type) {
            1 -> (value as Player.Listener).onPlayerError(target as PlaybackException)
            6 -> (value as Player.Listener).onPlayerErrorChanged(
                (target as PlayerStateInfo).error
            )
            8 -> (value as Player.Listener).onMetadata(target as Metadata)
            // This event only checks the listener type.
            9 -> value as PlaybackAnalytics
            else -> (value as PlaybackAnalytics).onLoadData(target as LoadData?)
        }
    }

    /**
     * A null message is ignored; otherwise the intent is recorded before the new listener is
     * attached.
     */
    override fun onSuccess(result: Any?) {
        val message = result as CloudMessage?
        val messaging = target as FirebaseMessaging
        if (message != null) {
            PushIntents.record(message.intent)
            messaging.d.c.proxiedNotificationData.addOnSuccessListener(messaging.g, DispatchAdapter(messaging, 5))
        }
    }

    /**
     * Copies a finished task into the target completion source: its result on success, otherwise
     * its exception; a failed task whose exception is null leaves the source untouched.
     */
    override fun then(task: Task<Any?>): Any? {
        val completionSource = target as TaskCompletionSource<Any?>

        if (task.isSuccessful) {
            completionSource.setResult(task.result)
        } else {
            task.exception?.let(completionSource::setException)
        }
        // Always returns null, whatever the task's outcome.
        return null
    }

    /**
     * Every other integer is ignored.
     */
    override fun onActivityResult(result: Any?) {
        // Only this result code runs the pending action.
        if (result as Int == 1347566) {
            (target as PendingAction).invoke()
        }
    }

}
