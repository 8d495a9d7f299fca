/*
 * Lets the user rename a bound machine. The edit box is filled from the BindInfo passed in the
 * intent. On button press the text is trimmed and checked, then ModifyNicknamePresenter updates
 * the nickname by machineId. On success the activity shows a toast, returns RESULT_OK and closes.
 * Failures come back through showErrMsg, which also hides the loading dialog.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.contract.ModifyNicknameContract
import com.norrerix.smartbike.mvp.presenter.ModifyNicknamePresenter
import com.norrerix.smartbike.utils.bindExtra

class ModifyNicknameActivity : BaseActivity(), ModifyNicknameContract.View {

    companion object {
        /**
         * Intent key under which callers must put the BindInfo that bindExtra reads.
         */
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    private val presenter = ModifyNicknamePresenter(this)
    /**
     * Read from the launching intent by bindExtra, so a caller must supply EXTRA_BIND_INFO.
     */
    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_nickname)
        findViewById<TextView>(R.id.toolbar_title).text = getText(R.string.title_modify_nickname)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        lifecycle.addObserver(presenter)
        findViewById<EditText>(R.id.edit_nickname).setText(bindInfo.nickname)
        findViewById<Button>(R.id.btn_modify).setOnClickListener { modifyNickname() }
    }

    private fun modifyNickname() {
        // Trimming first makes whitespace-only input such as "   " empty, so it fails check.
        val nickname = findViewById<EditText>(R.id.edit_nickname).text.trim().toString()
        if (check(nickname)) {
            loadingDialogHelper.show()
            presenter.updateNickName(bindInfo.machineId, nickname)
        }
    }

    /**
     * The only rule is a non-empty name; on failure it shows a toast and returns false, so no
     * request is sent.
     */
    private fun check(nickname: String): Boolean {
        var ok = true
        if (nickname.isEmpty()) {
            ok = false
            Toast.makeText(this, R.string.nickname_nonnull, Toast.LENGTH_SHORT).show()
        }
        return ok
    }

    override fun onUpdateNickNameSuccess() {
        // Reuses showErrMsg for the success toast because it also dismisses the loading dialog.
        showErrMsg(getString(R.string.modify_success))
        // RESULT_OK tells the launching screen the nickname was changed.
        setResult(RESULT_OK)
        finish()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
