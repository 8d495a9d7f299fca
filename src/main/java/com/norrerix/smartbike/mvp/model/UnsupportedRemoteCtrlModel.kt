package com.norrerix.smartbike.mvp.model

/**
 * Control model that relies on the default implementations of [ICtrlModel] for every command.
 */
object UnsupportedRemoteCtrlModel :ICtrlModel
