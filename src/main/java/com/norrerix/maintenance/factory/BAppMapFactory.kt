/*
 * Singleton factory for map type 1 that forwards every IMapFactory call to BMapFactory and builds
 * map views through BMapInit. Its init block references the BMapInit object, which forces its
 * initialization, and does this on the main thread: at once when already there, otherwise posted
 * through RxJava.
 */
package com.norrerix.maintenance.factory

import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import com.norrerix.gps_kotlin.map.factory.BMapFactory
import com.norrerix.gps_kotlin.map.factory.IMapFactory
import com.norrerix.maintenance.factory.init.BMapInit
import com.norrerix.smartbike.map.base.IBaseMap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object BAppMapFactory : IAppMapFactory, IMapFactory by BMapFactory {
	override val type: Int = 1

	init {
		runOnUiThread { BMapInit }
	}

	override fun createMap(parent: ViewGroup, savedInstanceState: Bundle?): IBaseMap {
		return BMapInit.createMap(parent, savedInstanceState)
	}

	// Runs the action directly on the main thread, otherwise posts it there
	private fun runOnUiThread(action: () -> Unit) {
		if (Thread.currentThread() == Looper.getMainLooper().thread) {
			action()
		} else {
			// The emitted 1 only triggers the chain; observeOn moves the action onto the main
			// thread.
			Observable.just(1)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe { action() }
		}
	}
}
