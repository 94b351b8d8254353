// Stand-in for Firebase Cloud Messaging, not served here: one token, made on first use and then kept.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * A random UUID per process, never refreshed like real tokens.
     */
    val token: Task<String> by lazy { Task(UUID.randomUUID().toString()) }

    companion object {
        private val messaging = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = messaging
    }
}
