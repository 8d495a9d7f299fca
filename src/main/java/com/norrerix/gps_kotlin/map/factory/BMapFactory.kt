package com.norrerix.gps_kotlin.map.factory

import android.content.Context
import android.graphics.Bitmap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.PolylineOptions
import com.norrerix.gps_kotlin.map.BBitmapDescriptor
import com.norrerix.gps_kotlin.map.BMarkerOptionWrapper
import com.norrerix.gps_kotlin.map.BPolylineOptionWrapper
import com.norrerix.smartbike.map.BLocate
import com.norrerix.smartbike.map.baidu.BNavigation

/**
 * The Baidu counterpart of GMapFactory; holds no state.
 */
object BMapFactory : IMapFactory {
    override fun createMarkerOption(): BMarkerOptionWrapper = BMarkerOptionWrapper(MarkerOptions())

    override fun createPolylineOption(): BPolylineOptionWrapper = BPolylineOptionWrapper(PolylineOptions())

    override fun createAssetDescriptor(assetName: String) = BBitmapDescriptor(BitmapDescriptorFactory.fromAsset(assetName))

    override fun createResDescriptor(res: Int) = BBitmapDescriptor(BitmapDescriptorFactory.fromResource(res))

    override fun createFileDescriptor(fileName: String) = BBitmapDescriptor(BitmapDescriptorFactory.fromFile(fileName))

    override fun createPathDescriptor(absolutePath: String) = BBitmapDescriptor(BitmapDescriptorFactory.fromPath(absolutePath))

    override fun createBitmapDescriptor(bitmap: Bitmap) = BBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap))

    override fun createClient(context: Context): BLocate = BLocate(context)

    /**
     * The shared BNavigation object.
     */
    override fun createNavigation(): BNavigation = BNavigation
}
