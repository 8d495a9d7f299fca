/*
 * Shows a splash screen for a fixed delay, then opens MainActivity and closes itself. A background
 * image is shown only when a per-machine splash file exists on disk. A relaunch from the launcher
 * while the app is already running is closed at once. The pending timer is held in timerDisposable
 * and cancelled in onDestroy, so leaving early never opens the main screen.
 */
package com.norrerix.smartbike.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.utils.RxUtil
import com.norrerix.smartbike.utils.fullScreen
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_splash.*
import java.io.File
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this activity is not the task root and came from a launcher MAIN intent, the app is
        // already running, so finishing here returns the user to the existing task instead of
        // stacking a second splash.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (Intent.ACTION_MAIN == intent.action) {
                    finish()
                    return
                }
            }
        }
        fullScreen()
        setContentView(R.layout.activity_splash)

        // Memory and disk caches are skipped so a file replaced at the same path is read fresh on
        // every launch.
        getSplashImageFile()?.run {
            Glide.with(this@SplashActivity)
                    .load(this)
                    .apply(RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop())
                    .into(iv_splash_bg)
        }

        Glob.autoCheckVersion = true
        // The timer fires once; starting MainActivity and finishing means Back cannot return to
        // the splash.
        timerDisposable = Observable.timer(TIME_DURATION, TimeUnit.MILLISECONDS)
                .compose(RxUtil.applySchedulers())
                .subscribe {
                    MainActivity.start(this)
                    finish()
                }
    }

    private var timerDisposable: Disposable? = null

    // Leaving the splash early cancels the timer, so the main screen does not open after it.
    override fun onDestroy() {
        timerDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Returns null when no machine number is set or the image file does not exist.
     */
    private fun getSplashImageFile(): File? {
        Glob.curMachineNo?.run {
            ImageModel.getSplashImageFile(this).run {
                Log.d("getSplashImageFile", "$name is exists: ${exists()}")
                if (!exists()) return null
                return this
            }
        }
        return null
    }

    /**
     * Delay in milliseconds (3 s). Property initializers run at construction, so this is set
     * before onCreate reads it even though it is declared later.
     */
    private val TIME_DURATION: Long = 3000


    override fun addLifecycleObserver() = Unit
}
