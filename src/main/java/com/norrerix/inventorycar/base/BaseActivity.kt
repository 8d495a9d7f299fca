/*
 * Base for activities that registers shared lifecycle observers and reports session analytics.
 * onCreate adds the Apollo observer, the dialog helper and LocationModel, then calls
 * addLifecycleObserver, which adds the bind-info, alarm and auto-lock observers by default.
 * onResume and onPause report to MobclickAgent, and onDestroy dismisses the loading dialog.
 */
package com.norrerix.inventorycar.base

import android.os.Bundle
import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.model.AlarmMsgModel
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.utils.ApolloLifecycleObserver
import com.norrerix.smartbike.utils.AutoLockHelper
import com.norrerix.smartbike.utils.LifecycleDialogHelper
import com.norrerix.smartbike.utils.LoadingDialogHelper
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : RxAppCompatActivity() {

	private val apolloLifecycleObserver = ApolloLifecycleObserver(this)

	protected val lifecycleDialogHelper by lazy {
		LifecycleDialogHelper(supportFragmentManager)
	}

	/**
	 * Lazy, so getString runs only once the activity has a Context, not during construction.
	 */
	protected val loadingDialogHelper by lazy {
		LoadingDialogHelper(this, getString(R.string.please_wait))
	}


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		lifecycle.addObserver(apolloLifecycleObserver)
		lifecycle.addObserver(lifecycleDialogHelper)
		lifecycle.addObserver(LocationModel)
		addLifecycleObserver()
	}

	override fun onDestroy() {
		super.onDestroy()
		loadingDialogHelper.dismiss()
	}

	/**
	 * Subclasses may override this; an override that skips super registers none of these three
	 * observers.
	 */
	protected open fun addLifecycleObserver(){
		lifecycle.addObserver(BindInfoModel)
		lifecycle.addObserver(AlarmMsgModel)
		lifecycle.addObserver(AutoLockHelper)
	}

	override fun onResume() {
		super.onResume()
		MobclickAgent.onResume(this)
	}
	
	override fun onPause() {
		super.onPause()
		MobclickAgent.onPause(this)
	}

}
