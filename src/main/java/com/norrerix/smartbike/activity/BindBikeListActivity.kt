/*
 * Shows the user's bound bikes in a list and offers binding, unbinding, managing and settings
 * actions for each entry. Loading goes through the presenter, which is tied to this activity's
 * lifecycle. A successful fetch only dismisses the loading dialog; the rows themselves arrive
 * through the "BIND_INFO_UPDATE" event from BindInfoModel. Screens opened for a result trigger a
 * fresh, uncached reload when they return RESULT_OK. When the activity is destroyed, the adapter's
 * selected machine number is stored in Glob.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.BindBikeListAdapter
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BindBikeListContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.presenter.BindBikeListPresenter
import kotlinx.android.synthetic.main.activity_bind_bike_list.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class BindBikeListActivity : BaseActivity(), BindBikeListContract.View {

    /**
     * Built at construction with this activity as its view, then registered as a lifecycle
     * observer in onCreate.
     */
    private val presenter = BindBikeListPresenter(this)

    private lateinit var adapter: BindBikeListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bike_list)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar_title.text = getText(R.string.title_my_bike)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        lifecycle.addObserver(presenter)

        adapter = BindBikeListAdapter(this)
        // Each listener receives the BindInfo of the tapped row.
        adapter.onModifyClickListener = this::onModifyClick
        adapter.onManagerClickListener = this::onManagerClick
        adapter.onUnbindClickListener = this::onUnbindClick

        rcv_bind_bike.layoutManager = LinearLayoutManager(this)
        rcv_bind_bike.adapter = adapter
        // Only the first load allows cached data; every later reload passes false.
        getBindInfo(true)
    }

    override fun onDestroy() {
        // Read before super.onDestroy so the adapter's current selection is stored in Glob after
        // this screen closes.
        Glob.curMachineNo = adapter.selectMachineNo
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_bind, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_bind) {
            startActivityForResult<BindBikeActivity>(REQUEST_BIND_BIKE)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled child screens leave the list unchanged; each handled request code reloads with
        // the cache bypassed.
        if (resultCode == Activity.RESULT_OK) {
        when (requestCode) {
            REQUEST_BIND_MANAGER -> {
                getBindInfo(false)
            }
            REQUEST_BIND_BIKE -> {
                getBindInfo(false)
            }
            REQUEST_MODIFY_NICKNAME -> {
                getBindInfo(false)
            }
        }
        }
    }

    private fun getBindInfo(useCache:Boolean){
        // Dismissed later by onGetBindInfoSuccess or showErrMsg.
        loadingDialogHelper.show()
        presenter.getBindInfo(useCache)
    }

    override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
        // The list is not filled here; rows come through onBindInfoUpdate.
        loadingDialogHelper.dismiss()
    }

    /**
     * Replaces every adapter row with BindInfoModel's current list whenever this event is
     * received.
     */
    @Receive("BIND_INFO_UPDATE")
    fun onBindInfoUpdate(){
        adapter.source = BindInfoModel.bindInfoList
    }

    private fun onModifyClick(bindInfo: BindInfo){
        // Started without a request code, so returning from settings does not reload through
        // onActivityResult.
        startActivity<SettingsActivity>(SettingsActivity.EXTRA_BIND_INFO to bindInfo)
    }

    private fun onManagerClick(bindInfo: BindInfo){
        startActivityForResult<BindManagerActivity>(REQUEST_BIND_MANAGER, BindManagerActivity.EXTRA_BIND_INFO to bindInfo)
    }

    private fun onUnbindClick(bindInfo: BindInfo){
        showUnbindDialog(bindInfo)
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so only the OK button unbinds.
     */
    private fun showUnbindDialog(bindInfo: BindInfo) {
        //自定义内容的style的dialog
        AlertDialog.Builder(this, R.style.MyDialog)
            .setTitle(R.string.dialog_tip)
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                unbind(bindInfo)
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            }.setMessage(getString(R.string.check_unbind,bindInfo.bindName))
            .setCancelable(false)
            .show()
    }

    private fun unbind(bindInfo: BindInfo){
        // The loading dialog stays up through the reload started in onUnbindSuccess, until that
        // fetch succeeds or an error arrives.
        loadingDialogHelper.show(false)
        presenter.unbind(machineId = bindInfo.machineId,userId = bindInfo.userId)
    }

    override fun onUnbindSuccess() {
        getBindInfo(false)
    }

    /**
     * Presenter errors end here, so a failed fetch or unbind still clears the loading dialog.
     */
    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Request codes let onActivityResult tell returning screens apart.
         */
        private const val REQUEST_BIND_MANAGER = 1

        private const val REQUEST_BIND_BIKE = 2

        private const val REQUEST_MODIFY_NICKNAME = 3
    }
}
