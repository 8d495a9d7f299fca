/*
 * Singleton factory for map type 2 that delegates IMapFactory calls to GMapFactory and builds map
 * views through GMapInit, with no main-thread initialization step.
 */
package com.norrerix.maintenance.factory

import android.os.Bundle
import android.view.ViewGroup
import com.norrerix.gps_kotlin.map.factory.IMapFactory
import com.norrerix.maintenance.factory.init.GMapInit
import com.norrerix.smartbike.map.base.IBaseMap
import com.norrerix.smartbike.map.factory.GMapFactory

object GAppMapFactory : IAppMapFactory, IMapFactory by GMapFactory{

    override val type: Int = 2

    override fun createMap(parent: ViewGroup, savedInstanceState: Bundle?): IBaseMap {
        return GMapInit.createMap(parent, savedInstanceState)
    }
}
