// Stand-in for the push SDK's FirebaseMessaging (obfuscated members d.c and g, not served).
package com.google.firebase.messaging

import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Executor

class FirebaseMessaging(val g: Executor, pending: List<CloudMessage>) {
    val d = D(ArrayDeque(pending))

    class D(queue: ArrayDeque<CloudMessage>) {
        val c = C(queue)
    }

    class C(private val queue: ArrayDeque<CloudMessage>) {
        /** The next pending message; null when none is left. */
        val proxiedNotificationData: Task<CloudMessage?>
            get() = Tasks.forResult(queue.removeFirstOrNull())
    }
}
