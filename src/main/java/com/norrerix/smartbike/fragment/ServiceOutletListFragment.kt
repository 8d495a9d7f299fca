/*
 * Shows a searchable list of service outlets and opens a map activity for them. In onViewCreated
 * it wires the RecyclerView and the search field. If LocationModel already has a last location, it
 * asks the presenter for outlets around it right away; a later onRequestLocationSuccess sends the
 * same request. A keyboard search sends a non-empty keyword with the last location, which may be
 * null. Every request shows the loading dialog, and either onGetServiceOutletSuccess or showErrMsg
 * dismisses it. A successful result replaces the adapter's source, which the map menu action then
 * hands to the map activity.
 */
package com.norrerix.smartbike.fragment

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.ServiceOutletMapActivity
import com.norrerix.smartbike.adapter.ServiceOutletListAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.map.bean.Location
import com.norrerix.smartbike.mvp.contract.RideRecordMapContract
import com.norrerix.smartbike.mvp.model.LocationModel
import com.norrerix.smartbike.mvp.presenter.ServiceOutletMapPresenter

import org.jetbrains.anko.support.v4.startActivity

class ServiceOutletListFragment : BaseFragment(), RideRecordMapContract.View,
    TextView.OnEditorActionListener {
    /**
     * The presenter gets this fragment as its view and is added as a lifecycle observer in
     * onCreate, so it follows the fragment's lifecycle.
     */
    private val presenter = ServiceOutletMapPresenter(this)
    /**
     * Holds the latest result list; its source is what the map menu action forwards.
     */
    private val adapter = ServiceOutletListAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(presenter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu is not called and the map action never appears.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_service_outlet_list, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_map, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_map) {
            // Sends the whole current list with no focus id, unlike the item click below.
            startActivity<ServiceOutletMapActivity>(
                ServiceOutletMapActivity.EXTRA_SERVICE_OUTLETS to adapter.source
            )
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<RecyclerView>(R.id.rcv_service_outlet).apply {
            layoutManager = LinearLayoutManager(view.context)
            // The qualified this is required because inside apply, a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@ServiceOutletListFragment.adapter
        }
        // A tapped item opens the map with a one-element list and that outlet's netId as the
        // focus.
        adapter.onItemClickListener = {
            startActivity<ServiceOutletMapActivity>(
                ServiceOutletMapActivity.EXTRA_FOCUS_SERVICE_OUTLET_ID to it.netId,
                ServiceOutletMapActivity.EXTRA_SERVICE_OUTLETS to listOf(it)
            )
        }
        getView()!!.findViewById<EditText>(R.id.edit_search_name)
            .setOnEditorActionListener(this)
        // With no known location the list stays empty until onRequestLocationSuccess delivers one.
        LocationModel.lastLocation?.let { getServiceOutlet(it) }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the IME search action is consumed; other actions return false so the default
        // handling still runs.
        return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onSearchServiceOutletClick()
            true
        } else false
    }

    override fun onRequestLocationSuccess(location: Location) {
        getServiceOutlet(location)
    }

    private fun getServiceOutlet(location: Location) {
        // The dialog stays up until a success or error callback dismisses it.
        getLoadingDialogHelper()?.show(false)
        presenter.getServiceOutlets(Glob.curMachineNo, location.latitude, location.longitude)
    }

    /**
     * Only the empty string is rejected, so a keyword of "  " passes; the toast is skipped when
     * the fragment has no activity.
     */
    private fun checkSearchName(name: String): Boolean {
        return if (name.isEmpty()) {
            activity?.let {
                Toast.makeText(it, R.string.service_outlet_search_limit, Toast.LENGTH_SHORT).show()
            }
            false
        } else true
    }

    private fun onSearchServiceOutletClick() {
        val keyword = view!!.findViewById<EditText>(R.id.edit_search_name).text.toString()
        if (checkSearchName(keyword)) {
            searchServiceOutlet(keyword)
            // The keyboard is hidden only when a search was actually sent.
            hideInput()
        }
    }

    private fun hideInput() {
        // Each missing piece (context, input service, window token) ends the method quietly
        // without hiding anything.
        val context = context ?: return
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val windowToken = activity?.window?.peekDecorView()?.windowToken ?: return
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun searchServiceOutlet(name: String) {
        // If no location is known yet, latitude and longitude go to the presenter as null.
        val latLng = LocationModel.lastLocation
        getLoadingDialogHelper()?.show(false)
        presenter.getServiceOutlets(Glob.curMachineNo, name, latLng?.latitude, latLng?.longitude)
    }

    override fun onGetServiceOutletSuccess(serviceOutlets: List<ServiceOutlet>) {
        getLoadingDialogHelper()?.dismiss()
        // The new list replaces the old one outright, so an empty result clears the screen.
        adapter.source = serviceOutlets
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        // Dismissing first ensures a failed request does not leave the loading dialog showing.
        getLoadingDialogHelper()?.dismiss()
        activity?.let {
            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }
}
