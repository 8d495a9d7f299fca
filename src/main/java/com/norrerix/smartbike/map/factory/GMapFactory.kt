/*
 * Implements IMapFactory with Google Maps SDK types, so callers get a location client, marker and
 * polyline options, navigation and bitmap descriptors through one interface. Each create method
 * wraps a newly built SDK object, except createNavigation, which returns one shared object.
 */
package com.norrerix.smartbike.map.factory

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.norrerix.gps_kotlin.map.factory.IMapFactory
import com.norrerix.smartbike.map.google.GNavigation
import com.norrerix.tbituser.map.google.GBitmapDescriptor
import com.norrerix.tbituser.map.google.GLocate
import com.norrerix.tbituser.map.google.GMarkerOptionWrapper
import com.norrerix.tbituser.map.google.GPolylineOptionWrapper

object GMapFactory : IMapFactory {
    override fun createClient(context: Context): GLocate {
        return GLocate(context)
    }

    override fun createMarkerOption(): GMarkerOptionWrapper {
        return GMarkerOptionWrapper(MarkerOptions())
    }

    override fun createPolylineOption(): GPolylineOptionWrapper {
        return GPolylineOptionWrapper(PolylineOptions())
    }

    /**
     * GNavigation is an object declaration, so every call returns the same instance.
     */
    override fun createNavigation(): GNavigation {
        return GNavigation
    }

    override fun createBitmapDescriptor(bitmap: Bitmap): GBitmapDescriptor {
        return GBitmapDescriptor(BitmapDescriptorFactory.fromBitmap(bitmap))
    }

    /**
     * The Maps SDK looks the name up in the app's assets directory.
     */
    override fun createAssetDescriptor(assetName: String): GBitmapDescriptor {
        return GBitmapDescriptor(BitmapDescriptorFactory.fromAsset(assetName))
    }

    /**
     * The name refers to an image file in the app's internal storage.
     */
    override fun createFileDescriptor(fileName: String): GBitmapDescriptor {
        return GBitmapDescriptor(BitmapDescriptorFactory.fromFile(fileName))
    }

    override fun createPathDescriptor(absolutePath: String): GBitmapDescriptor {
        return GBitmapDescriptor(BitmapDescriptorFactory.fromPath(absolutePath))
    }

    /**
     * Takes a drawable resource id.
     */
    override fun createResDescriptor(res: Int): GBitmapDescriptor {
        return GBitmapDescriptor(BitmapDescriptorFactory.fromResource(res))
    }
}
