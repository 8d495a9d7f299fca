/*
 * Shows the user's bound bikes in a list and handles adding a bike, opening its settings, managing
 * it and unbinding it. Loads go through the presenter, which is tied to this fragment's lifecycle.
 * A loading dialog opens before each request and closes on the success or error callback. The list
 * itself is refilled only when a BIND_INFO_UPDATE event arrives, from BindInfoModel's shared list,
 * not from the success callback's argument. Returning OK from any started activity, or a
 * successful unbind, triggers a reload that bypasses the cache.
 */
package com.norrerix.smartbike.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.BindBikeActivity
import com.norrerix.smartbike.activity.BindManagerActivity
import com.norrerix.smartbike.activity.SettingsActivity
import com.norrerix.smartbike.adapter.BindBikeListAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BindBikeListContract
import com.norrerix.smartbike.mvp.model.BindInfoModel
import com.norrerix.smartbike.mvp.presenter.BindBikeListPresenter

import kotlinx.android.synthetic.main.fragment_bind_bike_list.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.toast

class BindBikeListFragment : BaseFragment(), BindBikeListContract.View {

  companion object {
    /**
     * Request codes tell apart the activities started for a result; onActivityResult reloads the
     * same way for all three.
     */
    private const val REQUEST_BIND_MANAGER = 1
    private const val REQUEST_BIND_BIKE = 2
    private const val REQUEST_MODIFY_NICKNAME = 3
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_bind_bike_list, container, false)
  }

  private lateinit var adapter: BindBikeListAdapter

  /**
   * Built with this view at field initialisation, but only attached to the lifecycle in
   * onViewCreated.
   */
  private val presenter = BindBikeListPresenter(this)


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    lifecycle.addObserver(presenter)

    // adapter is lateinit, so onLogin and onBindInfoUpdate must not run before this line.
    adapter = BindBikeListAdapter(view.context)
    adapter.onModifyClickListener = {
      onModifyClick(it)
    }
    adapter.onManagerClickListener = {
      onManagerClick(it)
    }
    adapter.onUnbindClickListener = {
      onUnbindClick(it)
    }
    adapter.onSelectMachineNoChangeListener = {
      onSelectMachineNoChange(it)
    }

    rcv_bind_bike.layoutManager = LinearLayoutManager(view.context).apply {
      //使得RecyclerView的高度自适应
      isAutoMeasureEnabled = true
    }
    rcv_bind_bike.adapter = adapter
    rcv_bind_bike.isFocusableInTouchMode = false
    //添加新车
    ll_my_bike.setOnClickListener {
      startActivityForResult<BindBikeActivity>(REQUEST_BIND_BIKE)
    }

    // When logged out the list stays empty until the LOGIN event triggers the first load.
    if (Glob.isLogin) {
      getBindInfo(true)
    }
  }

  @Receive("LOGIN")
  fun onLogin() {
    // Clears the previous list before reloading, so old bikes are not shown while the new load
    // runs.
    adapter.source = emptyList()
    getBindInfo(true)
  }

  private fun onSelectMachineNoChange(selectMachineNo: String?) {
    // The selection is kept globally and may be null.
    Glob.curMachineNo = selectMachineNo
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled results are ignored; every OK result for a known code reloads without the cache.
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
        else -> {
        }
      }
    }
  }

  /**
   * The dialog shown here is closed by onGetBindInfoSuccess or showErrMsg.
   */
  private fun getBindInfo(useCache: Boolean) {
    loadingDialogHelper?.show()
    presenter.getBindInfo(useCache)
  }

  /**
   * The list argument is not used; rows come from onBindInfoUpdate.
   */
  override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
    loadingDialogHelper?.dismiss()
  }

  @Receive("BIND_INFO_UPDATE")
  fun onBindInfoUpdate() {
    // Reads the shared model list rather than a list passed with the event.
    adapter.source = BindInfoModel.bindInfoList
  }

  private fun onModifyClick(bindInfo: BindInfo) {
    startActivity<SettingsActivity>(SettingsActivity.EXTRA_BIND_INFO to bindInfo)
  }

  private fun onManagerClick(bindInfo: BindInfo) {
    startActivityForResult<BindManagerActivity>(REQUEST_BIND_MANAGER, BindManagerActivity.EXTRA_BIND_INFO to bindInfo)
  }

  private fun onUnbindClick(bindInfo: BindInfo) {
    showUnbindDialog(bindInfo)
  }


  private fun showUnbindDialog(bindInfo: BindInfo) {
    // No dialog is shown when the fragment has no context, for example after it is detached.
    context?.let {
      AlertDialog.Builder(it, R.style.MyDialog)
        .setTitle(R.string.dialog_tip)
        .setPositiveButton(getString(R.string.ok)) { _, _ ->
          unbind(bindInfo)
        }
        .setNegativeButton(getString(R.string.cancel)) { _, _ ->

        }
        .setMessage(getString(R.string.check_unbind, bindInfo.bindName))
        .setCancelable(false)
        .show()
    }
  }

  private fun unbind(bindInfo: BindInfo) {
    // The dialog stays open until the reload after onUnbindSuccess finishes or an error arrives.
    loadingDialogHelper?.show(false)
    presenter.unbind(bindInfo.machineId, bindInfo.userId)
  }

  override fun onUnbindSuccess() {
    // Reloads without the cache so the unbound bike disappears.
    getBindInfo(false)
  }

  override fun showErrMsg(message: String) {
    // Shared error path for both loading and unbinding, so the dialog is closed whichever request
    // failed.
    loadingDialogHelper?.dismiss()
    activity?.toast(message)
  }

}
