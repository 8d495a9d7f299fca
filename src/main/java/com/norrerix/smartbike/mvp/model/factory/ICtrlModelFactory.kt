/*
 * Creates an ICtrlModel, with the same signature IModelFactory declares.
 */
package com.norrerix.smartbike.mvp.model.factory

import com.norrerix.smartbike.mvp.model.ICtrlModel

interface ICtrlModelFactory {
    fun createCtrlModel() : ICtrlModel
}
