/*
 * Shows a scrolling list of per-day ride records for the machine number in Glob.curMachineNo,
 * fetched through RideRecordListPresenter. The RecyclerView gets the day adapter wrapped in a
 * LoadMoreWrapper. The first fetch runs when the view is created and shows a loading dialog; later
 * fetches start from the wrapper's load-more callback and show none. Each success callback stores
 * whether the last page has arrived, which stops further load-more fetches and removes the footer.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.OneDayRideRecordAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.OneDayRideRecord
import com.norrerix.smartbike.mvp.contract.RideRecordListContract
import com.norrerix.smartbike.mvp.presenter.RideRecordListPresenter
import com.norrerix.tbituser.adapter.wrapper.LoadMoreWrapper
import kotlinx.android.synthetic.main.fragment_ride_record_list.view.*

class RideRecordListFragment : BaseFragment(), RideRecordListContract.View {

    // Built on first use in onViewCreated, when the fragment is attached and context is non-null.
    private val adapter by lazy { OneDayRideRecordAdapter(context!!) }
    // Glob.curMachineNo is read once, when the fragment is constructed.
    private val presenter = RideRecordListPresenter(this, Glob.curMachineNo)
    // A blank 1x1 footer that the wrapper holds while more pages remain.
    private val loadMoreView by lazy {
        View(context).apply {
            layoutParams = ViewGroup.LayoutParams(1, 1)
        }
    }

    private var lastLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ride_record_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().rcv_record.layoutManager = LinearLayoutManager(view.context)
        requireView().rcv_record.adapter = loadMoreWrapper(adapter)
        lifecycle.addObserver(presenter)
        getRideRecord()
    }
    private fun loadMoreWrapper(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>): LoadMoreWrapper<*> {
        return LoadMoreWrapper(adapter).apply {
            setOnLoadMoreListener { onLoadMore() }
        }
    }

    private fun onLoadMore(){
        if(!lastLoaded){
            getRideRecord(false)
        }
    }

    private fun getRideRecord(showLoading : Boolean = true) {
        if(showLoading){
            getLoadingDialogHelper()?.show()
        }
        presenter.getRideRecord()
    }

    override fun onGetRideRecordSuccess(records: List<OneDayRideRecord>, lastLoaded: Boolean) {
        getLoadingDialogHelper()?.dismiss()
        this.lastLoaded = lastLoaded
        // Hide the load-more footer once the last page has arrived
        (requireView().rcv_record.adapter as? LoadMoreWrapper<*>)?.setLoadMoreView(if(lastLoaded) null else loadMoreView)
        // Replaces the adapter's whole list with records rather than appending to it, then redraws
        // every row.
        adapter.source = records
        adapter.notifyDataSetChanged()
    }

    // lastLoaded keeps its value, so a later load-more can fetch again.
    override fun showErrMsg(message: String) {
        getLoadingDialogHelper()?.dismiss()
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }
}
