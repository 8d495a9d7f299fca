// Stand-in for the Google Maps SDK's map fragment (com.google.android.gms.maps), a support Fragment: an empty view and a GoogleMap
// that is handed to getMapAsync callbacks once the view exists, then loads.
package com.google.android.gms.maps

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val pending = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = FrameLayout(inflater.context)
        view.post {
            val ready = GoogleMap(view)
            map = ready
            pending.toList().forEach { it.onMapReady(ready) }
            pending.clear()
            ready.load()
        }
        return view
    }

    /** The callback gets the map once it is ready: later on the main thread, never inside this call. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        val ready = map
        if (ready == null) pending.add(callback) else view?.post { callback.onMapReady(ready) }
    }
}
