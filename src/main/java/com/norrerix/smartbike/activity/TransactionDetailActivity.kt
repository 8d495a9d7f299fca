/*
 * Shows a list of transaction logs fetched by a lifecycle-bound presenter and extends it batch by
 * batch as the user scrolls. onCreate puts the list adapter inside a LoadMoreWrapper and requests
 * the first batch with a loading dialog, while the wrapper's load-more callback requests later
 * batches without one. Each success callback replaces the adapter's whole source and records
 * whether the last batch has arrived; once it has, the load-more view is removed and no more
 * requests are made.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.TransactionDetailAdapter
import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.mvp.contract.TransactionLogContract
import com.norrerix.smartbike.mvp.presenter.SimPayTransactionLogPresenter
import com.norrerix.tbituser.adapter.wrapper.LoadMoreWrapper

import kotlinx.android.synthetic.main.activity_transaction_detail.*

class TransactionDetailActivity : BaseActivity(),TransactionLogContract.View {
    // Set by each success callback; once true, onLoadMore issues no further requests.
    private var lastLoaded = false

    private val presenter = SimPayTransactionLogPresenter(this)

    private val adapter by lazy { TransactionDetailAdapter(this) }

    // A 1x1 view given to the wrapper as its load-more view only while more batches remain.
    private val loadMoreView by lazy {
        View(this).apply {
            layoutParams = ViewGroup.LayoutParams(1, 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_detail)

        toolbar_title.text = getString(R.string.transaction_detail_title)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener{
            finish()
        }

        rcv.layoutManager = LinearLayoutManager(this)
        rcv.adapter = loadMoreWrapper(adapter)

        // Registered before the first fetch, so the presenter observes this activity's lifecycle
        // from the start.
        lifecycle.addObserver(presenter)

        getTransactionLog()
    }

    private fun loadMoreWrapper(innerAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>): LoadMoreWrapper<out RecyclerView.ViewHolder> {
        return LoadMoreWrapper(innerAdapter).apply {
            setOnLoadMoreListener {
                onLoadMore()
            }
        }
    }

    private fun onLoadMore() {
        if (!lastLoaded) {
            getTransactionLog(false)
        }
    }

    private fun getTransactionLog(showLoading: Boolean = true) {
        if (showLoading) {
            loadingDialogHelper.show()
        }
        // No page or offset is passed, so any paging position is kept by the presenter.
        presenter.getTransactionLog()
    }

    override fun onGetTransactionLogSuccess(transactionLogs: List<TransactionLog>, lastLoaded: Boolean) {
        loadingDialogHelper.dismiss()

        this@TransactionDetailActivity.lastLoaded = lastLoaded

        // A safe cast: if the adapter is not the wrapper, only the data update below runs.
        val loadMoreWrapper: LoadMoreWrapper<*>? = rcv.adapter as? LoadMoreWrapper<*>
        loadMoreWrapper?.setLoadMoreView(if (!lastLoaded){loadMoreView}else{null})

        // The list is assigned, not appended, so each callback's list must hold every entry to
        // show.
        adapter.source = transactionLogs
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
