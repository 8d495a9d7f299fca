// Stand-in for Firebase's FirebaseApp (com.google.firebase): remembers that the app was initialised.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor() {

    companion object {
        var instance: FirebaseApp? = null
            private set

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? = instance ?: FirebaseApp().also { instance = it }
    }
}
