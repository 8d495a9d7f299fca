/*
 * Bundles an info window view with its marker, a fixed yOffset and a visable flag.
 */
package com.norrerix.smartbike.map.bean

import android.view.View
import com.norrerix.smartbike.map.base.MarkerWrapper

class InfoWindowOption(var view: View, var marker: MarkerWrapper, val yOffset: Int, var visable: Boolean = true) {
}
