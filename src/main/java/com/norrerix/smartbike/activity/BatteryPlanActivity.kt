/*
 * Lists the battery plans available for a bound bike and lets the user save one as its plan.
 * onCreate attaches the adapter, registers the presenter as a lifecycle observer, and asks it for
 * every plan for the bike's machine number. The presenter answers through the View callbacks. Each
 * request shows the loading dialog, and each callback dismisses it, either directly or through
 * showErrMsg.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.BatteryPlanAdapter
import com.norrerix.smartbike.bean.BatteryPlanInfo
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BatteryPlanContract
import com.norrerix.smartbike.mvp.presenter.BatteryPlanPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_battery_plan.*

class BatteryPlanActivity : BaseActivity(), BatteryPlanContract.View {

    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)

    private val presenter = BatteryPlanPresenter(this)
    private val adapter = BatteryPlanAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_plan)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar_title.text = getText(R.string.battery_plan)
        // Registering as an observer lets the presenter follow this activity's lifecycle events.
        lifecycle.addObserver(presenter)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_bind_bike)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // The request is sent only after the adapter is attached, so the reply has a list to fill.
        getAllBatteryPlanInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            setBatteryPlanInfo()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getAllBatteryPlanInfo() {
        // The dialog stays up until onGetAllBatteryPlanInfoSuccess or showErrMsg dismisses it.
        loadingDialogHelper.show(false)
        presenter.getAllBatteryPlanInfo(bindInfo.machineNo)
    }

    private fun setBatteryPlanInfo() {
        val schemeId = adapter.selectSchemeId
        // If no plan is selected in the adapter yet, the user gets a hint and no request is sent.
        if (schemeId == null) {
            Toast.makeText(this, R.string.battery_plan_hint, Toast.LENGTH_SHORT).show()
            return
        }
        loadingDialogHelper.show(false)
        presenter.setBatteryPlanInfo(bindInfo.machineNo, schemeId)
    }

    override fun onSetBatteryPlanInfoSuccess() {
        val executeMsg = getString(R.string.set_battery_plan_success)
        // This reuses showErrMsg to dismiss the loading dialog and toast the success text in one
        // call.
        showErrMsg(executeMsg)
        // RESULT_OK tells the launching screen that the plan was changed before this screen
        // closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onGetAllBatteryPlanInfoSuccess(infoList: List<BatteryPlanInfo>) {
        loadingDialogHelper.dismiss()
        // The adapter's whole source is replaced, so the list is fully redrawn.
        adapter.source = infoList
        adapter.notifyDataSetChanged()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
