/*
 * Declares what a map backend must supply: marker and polyline option wrappers, bitmap descriptors
 * built from an asset, a resource id, a file, a path or a Bitmap, a location client and a
 * navigation object.
 */
package com.norrerix.gps_kotlin.map.factory

import android.content.Context
import android.graphics.Bitmap
import com.norrerix.smartbike.map.base.IBitmapDescriptor
import com.norrerix.smartbike.map.base.ILocation
import com.norrerix.smartbike.map.base.INavigation
import com.norrerix.smartbike.map.base.MarkerOptionWrapper
import com.norrerix.smartbike.map.base.PolylineOptionWrapper

interface IMapFactory {

    fun createMarkerOption(): MarkerOptionWrapper

    fun createPolylineOption(): PolylineOptionWrapper

    fun createAssetDescriptor(assetName: String): IBitmapDescriptor

    fun createResDescriptor(res: Int): IBitmapDescriptor

    fun createFileDescriptor(fileName: String): IBitmapDescriptor

    fun createPathDescriptor(absolutePath: String): IBitmapDescriptor

    fun createBitmapDescriptor(bitmap: Bitmap): IBitmapDescriptor

    /**
     * The only creator here that takes a Context; the location client is built against it.
     */
    fun createClient(context: Context): ILocation

    fun createNavigation(): INavigation
}
