package com.norrerix.smartbike

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norrerix.smartbike.activity.InputAccountActivity
import com.norrerix.smartbike.activity.PasswordLoginActivity
import com.norrerix.smartbike.activity.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/**
 * The app's start under Robolectric (README): runs the backend stand-in, points the app at it, creates the real
 * App, launches SplashActivity as the launcher does and follows each activity the app starts, printing the
 * screen reached. Run with `mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`; with
 * `-Dstart.phone=... -Dstart.password=...` it signs in on the login screens as a user types.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private val server = ApiServer()

        @BeforeClass @JvmStatic
        fun startServer() {
            System.setProperty("smartbike.base.url", server.start())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(app, SplashActivity::class.java)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        show(activity)
        for (step in 1..10) {
            val next = waitForStart() ?: break
            if (next.component == null) {
                println("== started outside the app: $next")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(cls, next).setup().get()
            show(activity)
            signIn(activity)
        }
    }

    private fun signIn(activity: Activity) {
        val phone = System.getProperty("start.phone") ?: return
        when (activity) {
            is InputAccountActivity -> type(activity, R.id.edit_phone_account, phone, R.id.btn_next)
            is PasswordLoginActivity -> type(activity, R.id.edit_password, System.getProperty("start.password", ""), R.id.btn_login)
        }
    }

    private fun type(activity: Activity, field: Int, text: String, button: Int) {
        activity.findViewById<EditText>(field).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
        println("   (typed into ${activity.resources.getResourceEntryName(field)}, clicked ${activity.resources.getResourceEntryName(button)})")
        activity.findViewById<View>(button).performClick()
    }

    /** The next activity the app starts, waiting up to 5 s of real time (the app's timers run on Rx threads). */
    private fun waitForStart(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            app.nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        println("== screen: ${activity.javaClass.simpleName}")
        texts.forEach { println("   $it") }
    }
}
