/*
 * Creates an IRealTimeStatusModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IRealTimeStatusModel

interface IRealTimeStatusModelFactory {
    fun createRealTimeStatusModel() : IRealTimeStatusModel
}
