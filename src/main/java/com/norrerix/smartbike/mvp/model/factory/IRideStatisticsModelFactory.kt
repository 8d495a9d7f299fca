/*
 * Creates an IRideStatisticsModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IRideStatisticsModel

interface IRideStatisticsModelFactory {
    fun createRideStatisticsModel() : IRideStatisticsModel
}
