/*
 * Creates an IParamModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.IParamModel

interface IParamModelFactory {
    fun createParamModel() : IParamModel
}
