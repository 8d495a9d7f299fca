/*
 * Shows a device's messages in a refreshable, paged list and lets the user switch which bound
 * machine is shown. The activity registers MessagePresenter as a lifecycle observer and asks it
 * for messages. The presenter answers through onGetMessageSuccess, onRefreshMessageSuccess,
 * onRefreshMessageFailed or showErrMsg. The lastLoaded flag in each answer decides whether the
 * load-more footer stays attached and whether reaching the end asks for another page. Picking a
 * machine in the dialog updates the title, the dialog's selection and the presenter, then reloads.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.App
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.OneDayMessageAdapter
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.OneDayMessage
import com.norrerix.smartbike.custom.RecyclerViewForEmpty
import com.norrerix.smartbike.dialog.MachineDialogFragment
import com.norrerix.smartbike.mvp.contract.MessageContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.presenter.MessagePresenter
import com.norrerix.tbituser.adapter.wrapper.LoadMoreWrapper

class MessageActivity : BaseActivity(), MessageContract.View {

    private val adapter: OneDayMessageAdapter by lazy { OneDayMessageAdapter(this) }
    /**
     * The presenter starts on Glob.curMachineNo, the same value as selectMachineNo, and
     * setSelectMachine keeps the two in step.
     */
    private val presenter = MessagePresenter(this, Glob.curMachineNo)
    /**
     * Set from each presenter answer; once true, onLoadMore stops requesting pages and the footer
     * is removed.
     */
    private var lastLoaded = false
    /**
     * A 1×1 placeholder given to LoadMoreWrapper as its load-more view while more pages remain; it
     * is swapped for null once the last page arrives.
     */
    private val loadMoreView: View by lazy {
        View(this).apply {
            layoutParams = ViewGroup.LayoutParams(1, 1)
        }
    }
    private var selectMachineNo = Glob.curMachineNo
    private val machineDialogFragment = MachineDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        val toolbar_title = findViewById<TextView>(R.id.toolbar_title)
        toolbar_title.text = getString(R.string.device_message)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        val textMachineTitle = findViewById<TextView>(R.id.text_machine)
        textMachineTitle.text = BindInfoModel.getBindName(selectMachineNo)
        findViewById<RecyclerViewForEmpty>(R.id.rcv_message).layoutManager = LinearLayoutManager(App.context)
        // The list gets the wrapper, not the adapter itself, and onGetMessageSuccess relies on
        // this by casting the list's adapter back to LoadMoreWrapper.
        findViewById<RecyclerViewForEmpty>(R.id.rcv_message).adapter = adapter.loadMoreWrapper()
        // The empty view is inflated with attachToRoot false, so it takes layout params from the
        // list without being added to it here.
        findViewById<RecyclerViewForEmpty>(R.id.rcv_message).setEmptyView(layoutInflater.inflate(R.layout.layout_no_message, findViewById<RecyclerViewForEmpty>(R.id.rcv_message), false))
        machineDialogFragment.setSelectMachineNo(selectMachineNo)
        machineDialogFragment.setOnItemClickListener {
            setSelectMachine(it)
        }
        findViewById<TextView>(R.id.text_machine).setOnClickListener {
            lifecycleDialogHelper.show(machineDialogFragment)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            refreshMessage()
        }

        lifecycle.addObserver(presenter)
        // The first load uses the default showLoading of true, so the loading dialog covers the
        // screen until the presenter answers.
        getMessage()
    }

    private fun OneDayMessageAdapter.loadMoreWrapper(): LoadMoreWrapper<*> {
        return LoadMoreWrapper(this).apply {
            setOnLoadMoreListener {
                onLoadMore()
            }
        }
    }

    /**
     * Paging calls getMessage(false), so no loading dialog appears while scrolling, and it does
     * nothing once lastLoaded is true.
     */
    private fun onLoadMore() {
        if (!lastLoaded)
            getMessage(false)
    }

    private fun setSelectMachine(bindInfo: BindInfo) {
        selectMachineNo = bindInfo.machineNo
        findViewById<TextView>(R.id.text_machine).text = BindInfoModel.getBindName(selectMachineNo)
        machineDialogFragment.setSelectMachineNo(selectMachineNo)
        machineDialogFragment.dismissAllowingStateLoss()
        // The presenter must get the new machine before getMessage, or the reload would still
        // fetch the old machine's messages.
        presenter.setMachineNo(selectMachineNo)
        getMessage()
    }

    private fun getMessage(showLoading: Boolean = true) {
        if (showLoading)
            loadingDialogHelper.show()
        presenter.getMessage()
    }

    /**
     * Shared by first loads, paging and refresh; it replaces the adapter's whole source with
     * messages and redraws every row rather than appending.
     */
    override fun onGetMessageSuccess(messages: List<OneDayMessage>, lastLoaded: Boolean) {
        loadingDialogHelper.dismiss()
        this.lastLoaded = lastLoaded
        (findViewById<RecyclerViewForEmpty>(R.id.rcv_message).adapter as? LoadMoreWrapper<*>)?.run {
            // With more pages left the placeholder footer is attached; after the last page it is
            // detached.
            setLoadMoreView(if (lastLoaded) null else loadMoreView)
        }
        adapter.source = messages
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun refreshMessage() {
        presenter.refreshMessage()
    }

    /**
     * A refresh reuses the normal success path, then stops the pull-to-refresh indicator.
     */
    override fun onRefreshMessageSuccess(records: List<OneDayMessage>, lastLoaded: Boolean) {
        onGetMessageSuccess(records, lastLoaded)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onRefreshMessageFailed(message: String) {
        showErrMsg(message)
        // finishRefresh(false) ends the indicator in its failed state, after the error toast is
        // shown.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
    }
}
