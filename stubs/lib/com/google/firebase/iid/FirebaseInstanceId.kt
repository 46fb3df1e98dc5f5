// A plain stand-in for the Firebase instance-id service (push messaging), written for this app,
// with only the members the app calls. It is not a rebuild of the service: it answers an
// instance id and token made locally once per process, with no network.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * The instance id and push token of this app install.
 */
interface InstanceIdResult {
    val id: String
    val token: String
}

/**
 * Answers the same locally made InstanceIdResult for the life of the process.
 */
class FirebaseInstanceId private constructor() {

    private val result: InstanceIdResult = LocalInstanceIdResult(
        id = UUID.randomUUID().toString(),
        token = "local-" + UUID.randomUUID().toString()
    )

    /**
     * An already completed task holding this install's id and token.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    private class LocalInstanceIdResult(override val id: String, override val token: String) : InstanceIdResult

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}
