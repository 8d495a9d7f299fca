/*
 * Shows the user's bound bikes in a list and lets them pick one as the current machine. The
 * presenter follows the activity lifecycle and is asked for bind info once in onCreate, behind a
 * loading dialog. Success replaces the list contents in place and refreshes the adapter, and an
 * error dismisses the dialog and shows a toast. The confirm menu action copies the adapter's
 * selected machine number into the global Glob.curMachineNo and closes the screen.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.SelectBikeAdapter
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BindBikeListContract
import com.norrerix.smartbike.mvp.presenter.BindBikeListPresenter

import kotlinx.android.synthetic.main.activity_bind_bike_list.*

import java.util.ArrayList

class SelectBikeActivity : BaseActivity(), BindBikeListContract.View {

    private val presenter = BindBikeListPresenter(this)
    /**
     * This same instance is handed to the adapter, so it must be changed in place (clear and
     * addAll), never reassigned.
     */
    private val bindInfoList: MutableList<BindInfo> = ArrayList()
    private lateinit var adapter: SelectBikeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bike_list)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)
        }
        toolbar_title.text=getText(R.string.title_select_bike)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Registered before any request so the presenter receives lifecycle events for the
        // activity.
        lifecycle.addObserver(presenter)

        adapter= SelectBikeAdapter(this, bindInfoList)
        rcv_bind_bike.layoutManager = LinearLayoutManager(this)
        rcv_bind_bike.adapter = adapter

        getBindInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_confirm, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_confirm -> {
                // Whatever the adapter holds as selected is written, so confirming without a
                // selection stores the adapter's current value as it is.
                Glob.curMachineNo = adapter.selectMachineNo
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getBindInfo() {
        // Every path out of the request, success or error, dismisses this dialog.
        loadingDialogHelper.show()
        presenter.getBindInfo(true)
    }

    override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
        loadingDialogHelper.dismiss()
        this.bindInfoList.clear()
        this.bindInfoList.addAll(bindInfoList)
        adapter.notifyDataSetChanged()
    }

    override fun onUnbindSuccess() {
        //unused
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
