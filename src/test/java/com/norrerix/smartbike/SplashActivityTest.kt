/*
 * Robolectric tests for app start. They check that the splash screen hands over to MainActivity
 * after three seconds, that it shows the current bike's stored splash image only while that image
 * file exists, and that Apollo events reach Glob only once the main looper runs. Each test sets
 * the login state and Glob.curMachineNo that it needs through TestEnv.
 */
package com.norrerix.smartbike

import android.content.Intent
import android.graphics.Bitmap
import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.activity.MainActivity
import com.norrerix.smartbike.activity.SplashActivity
import com.norrerix.smartbike.mvp.model.AccountModel
import com.norrerix.smartbike.mvp.model.ImageModel
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * A launcher intent aimed at SplashActivity; setup() runs it through create, start and resume.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)).setup()

    @Test
    fun launcherShowsSplashThenMainAfterThreeSeconds() {
        TestEnv.signOut()
        val launched = System.currentTimeMillis()
        val splash = launch().get()
        assertTrue(TestEnv.idle(10_000) { splash.isFinishing })
        // Measured on the wall clock, so a splash that finishes in less than 3000 ms fails.
        assertTrue(System.currentTimeMillis() - launched >= 3000)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashShowsTheCurrentBikesImageWhenItsFileExists() {
        TestEnv.signIn()
        val machineNo = "100000001"
        Glob.curMachineNo = machineNo
        // Writes a 4x4 PNG to the path ImageModel gives for this bike, creating the folders first.
        ImageModel.getSplashImageFile(machineNo).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val splash = launch().get()
        assertTrue(TestEnv.idle(3000) { splash.iv_splash_bg.drawable != null })
        ImageModel.getSplashImageFile(machineNo).delete()
        // With the file gone, a fresh splash has no image right after setup.
        assertNull(launch().get().iv_splash_bg.drawable)
    }

    @Test
    fun appSetupDeliversApolloEventsToGlob() {
        TestEnv.signIn()
        Glob.curMachineNo = "100000001"
        // The stored account's machine number changes behind Glob's back; LOGIN makes Glob reload it.
        AccountModel.accountHelper!!.curMachineNo = "100000002"
        Apollo.emit("LOGIN")
        // App.onCreate handed Apollo the main thread's scheduler: nothing is delivered until the looper runs.
        assertEquals("100000001", Glob.curMachineNo)
        TestEnv.idle()
        // Only the looper run delivered LOGIN, and Glob then read the changed number from the
        // account.
        assertEquals("100000002", Glob.curMachineNo)
    }
}
