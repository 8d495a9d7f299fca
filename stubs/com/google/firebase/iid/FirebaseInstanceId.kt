// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid): a push token for this install once FirebaseApp is initialised.
package com.google.firebase.iid

import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private val id = UUID.randomUUID().toString()

    /**
     * Null until FirebaseApp.initializeApp has run.
     */
    val token: String?
        get() = if (FirebaseApp.instance != null) id else null

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
