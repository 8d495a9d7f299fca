/*
 * Shows the bindings of the machine named by the account's BindInfo extra, and lets the user bind,
 * unbind or hand over the master role. Each request first shows the loading dialog and then calls
 * the presenter. The presenter answers through the View callbacks, which dismiss the dialog either
 * directly or through showErrMsg. After a successful bind, unbind or transfer, the list is
 * reloaded, except when the account unbinds itself. In that case the screen closes with RESULT_OK.
 * Returning from BindChildActivity with RESULT_OK also triggers a reload.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.BindManagerAdapter
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BindManagerContract
import com.norrerix.smartbike.mvp.presenter.BindManagerPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_bind_manager.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class BindManagerActivity : BaseActivity(), BindManagerContract.View {
    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
        const val REQUEST_BIND_BIKE = 1
    }

    /**
     * Read from the launching intent's extras. Its machineId scopes every request, and its userId
     * marks which row belongs to this account.
     */
    private val accountBindInfo by bindExtra<BindInfo>(EXTRA_BIND_INFO)
    /**
     * The adapter keeps this same list instance, so updates clear and refill it in place rather
     * than replacing it.
     */
    private val bindInfoList: MutableList<BindInfo> = mutableListOf()
    private lateinit var adapter: BindManagerAdapter
    private lateinit var bindItem: MenuItem

    private val presenter = BindManagerPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_manager)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar_title.text = accountBindInfo.machineNo
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }
        // Registers the presenter as a lifecycle observer of this activity.
        lifecycle.addObserver(presenter)
        adapter = BindManagerAdapter(this, bindInfoList)
        adapter.onUnbindClickListener = ::onUnbindClick
        adapter.onTransferClickCallback = ::onTransferClick
        rcv_bind_bike.layoutManager = LinearLayoutManager(this)
        rcv_bind_bike.adapter = adapter

        getBindInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bind, menu)
        bindItem = menu.findItem(R.id.action_bind)
        // Stays hidden until a loaded list shows the account as master.
        bindItem.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_bind) {
            startActivityForResult<BindChildActivity>(REQUEST_BIND_BIKE, BindChildActivity.EXTRA_BIND_INFO to accountBindInfo)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BIND_BIKE) {
            getBindInfo()
        }
    }

    private fun onUnbindClick(bindInfo: BindInfo) {
        showUnbindDialog(bindInfo)
    }

    private fun showUnbindDialog(bindInfo: BindInfo) {
        AlertDialog.Builder(this, R.style.MyDialog).setTitle(R.string.dialog_tip)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    unbind(bindInfo)
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                }
                .setMessage(getString(R.string.manager_check_unbind, bindInfo.account, bindInfo.machineNo))
                .setCancelable(false)
                .show()
    }

    private fun unbind(bindInfo: BindInfo) {
        loadingDialogHelper.show()
        // The third argument is true only when the binding being removed is this account's own.
        presenter.unbind(bindInfo.machineId, bindInfo.userId, bindInfo.userId == accountBindInfo.userId)
    }

    private fun onTransferClick(bindInfo: BindInfo) {
        showTransferDialog(bindInfo)
    }

    private fun showTransferDialog(bindInfo: BindInfo) {
        AlertDialog.Builder(this, R.style.MyDialog).setTitle(R.string.dialog_tip)
                .setPositiveButton(getString(R.string.ok)) { _, _ ->
                    transfer(bindInfo)
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                }
                .setMessage(getString(R.string.manager_check_transfer, bindInfo.machineNo, bindInfo.account))
                .setCancelable(false)
                .show()
    }

    private fun transfer(bindInfo: BindInfo) {
        loadingDialogHelper.show()
        presenter.transferMaster(bindInfo.machineId, bindInfo.userId)
    }

    override fun onGetMachineBindInfoSuccess(bindInfoList: List<BindInfo>) {
        loadingDialogHelper.dismiss()
        this.bindInfoList.clear()
        // Sorting by the negated flag puts masters first, because false sorts before true. For
        // example, [B(non-master), A(master)] has keys [true, false], so it becomes [A, B]. The
        // sort is stable, so the other rows keep their server order.
        this.bindInfoList.addAll(bindInfoList.sortedBy { !it.isMaster })
        // Uses the parameter, which shadows the field here but holds the same entries.
        val userIsMaster = userIsMaster(bindInfoList)
        bindItem.isVisible = userIsMaster
        adapter.userIsMaster = userIsMaster
        adapter.notifyDataSetChanged()
    }

    private fun userIsMaster(machineBindInfoList: List<BindInfo>): Boolean {
        // Returns true when there are two or more bindings, or when the only binding is a master.
        // An empty list gives false. For example, a size of 2 gives true whatever the flags are,
        // while one non-master entry gives false.
        return machineBindInfoList.size > 1 || machineBindInfoList.getOrNull(0)?.run { isMaster } ?: false
    }

    override fun onTransferMasterSuccess() {
        val successTip = getString(R.string.transfer_success)
        // Reuses showErrMsg for success text because it also dismisses the loading dialog.
        showErrMsg(successTip)
        getBindInfo()
    }

    override fun onBindSuccess() {
        val bindSuccess = getString(R.string.bind_success)
        showErrMsg(bindSuccess)
        getBindInfo()
    }

    override fun onUnbindSuccess(isUser: Boolean) {
        val unbindSuccess = getString(R.string.unbind_success)
        showErrMsg(unbindSuccess)
        // When the account removed its own binding, it closes with RESULT_OK instead of reloading.
        if (isUser) {
            finishWithResultOk()
        } else {
            getBindInfo()
        }
    }

    private fun getBindInfo() {
        loadingDialogHelper.show()
        presenter.getMachineBindInfo(accountBindInfo.machineId)
    }

    private fun finishWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Every error path goes through here, so the loading dialog opened before each request is
     * always dismissed before the toast appears.
     */
    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        toast(message)
    }
}
