/*
 * Binds a child account to the machine described by the BindInfo passed in EXTRA_BIND_INFO. The
 * user types an account, and checkBind rejects an empty machine number or account before the
 * presenter is called. On success, the activity shows a toast, sets RESULT_OK and finishes, so a
 * caller that started it for a result can reload. Failures show the returned description and keep
 * the screen open.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.BindChildContract
import com.norrerix.smartbike.mvp.presenter.BindChildPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_bind_child.*

class BindChildActivity : BaseActivity(), BindChildContract.View {

    private val presenter = BindChildPresenter(this)

    // Resolved from the launching intent's EXTRA_BIND_INFO extra through the bindExtra delegate.
    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_child)



        toolbar_title.text = getText(R.string.title_bind_child)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener { finish() }

        lifecycle.addObserver(presenter)

        btn_bind_bike.setOnClickListener { bindBike() }
    }

    private fun bindBike(){
        // A null machine number becomes an empty string, so checkBind rejects it with the
        // machine-number toast.
        val machineNo = bindInfo.machineNo?:""
        // Trimmed first, so an account made only of spaces counts as empty.
        val account = edit_account.text.trim().toString()
        if (checkBind(machineNo,account)){
            loadingDialogHelper.show()
            presenter.bindChild(machineNo,account)
        }
    }

    private fun checkBind(machineNo:String,account:String):Boolean{
        // The machine number is checked first; when both values are empty, only the machine-number
        // message appears.
        if (machineNo.isEmpty()){
            Toast.makeText(this,R.string.machine_no_nonnull,Toast.LENGTH_SHORT).show()
            return false
        }
        if (account.isEmpty()){
            Toast.makeText(this,R.string.account_can_not_be_empty,Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onBindChildSuccess() {
        // Reuses showErrMsg to dismiss the loading dialog and show the success text.
        showErrMsg(getString(R.string.bind_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBindChildFailed(desc: String) {
        showErrMsg(desc)
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * The key under which callers put the BindInfo into the intent, and that bindExtra reads
         * here.
         */
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }
}
