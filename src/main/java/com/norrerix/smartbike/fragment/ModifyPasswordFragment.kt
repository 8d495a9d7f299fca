/*
 * Lets the user enter a new password twice and submits it through SetPasswordPresenter, together
 * with the phone, country code, mail and auth code given from outside. The confirm button is
 * enabled only while both fields match and the length is valid. setAccount and authCode must be
 * set before the confirm tap, because setPassword reads them then. Of these, only authCode is
 * saved and restored when the fragment is recreated. The presenter reports back through showErrMsg
 * or onSetPasswordSuccess.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.contract.SetPasswordContract
import com.norrerix.smartbike.mvp.presenter.SetPasswordPresenter

class ModifyPasswordFragment: BaseFragment(), SetPasswordContract.View, TextWatcher {

    var authCode: String? = null
    private var phone: String? = null
    private var countryCode: String? = null
    private var mail: String? = null

    private val presenter = SetPasswordPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modify_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is itself the TextWatcher for both fields, so editing either one rechecks
        // the button state in afterTextChanged.
        requireView().findViewById<EditText>(R.id.edit_new_password).addTextChangedListener(this)

        requireView().findViewById<EditText>(R.id.edit_confirm_password).addTextChangedListener(this)
        // Runs once before any typing, so the button starts out disabled while the fields are
        // empty.
        updateBtnConfirmEnable()
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            setPassword()
        }
        lifecycle.addObserver(presenter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(EXTRA_AUTH_CODE, authCode)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Fills authCode only when nothing has set it already, so a value assigned before
        // restoration is not overwritten.
        if (savedInstanceState != null && authCode == null) {
            authCode = savedInstanceState.getString(EXTRA_AUTH_CODE)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        updateBtnConfirmEnable()
    }

    private fun updateBtnConfirmEnable(){
        val password = requireView().findViewById<EditText>(R.id.edit_new_password).text.toString()
        val passwordConfirm = requireView().findViewById<EditText>(R.id.edit_confirm_password).text.toString()
        // Only the new password's length is checked, because the equality test covers the
        // confirmation. Six matching characters enable the button, while 5 or 21 characters or any
        // mismatch disable it.
        requireView().findViewById<Button>(R.id.btn_confirm).isEnabled = password.length in 6..20 && password == passwordConfirm
    }

    fun setAccount(phone: String?, countryCode: String?, mail: String?){
        this.phone = phone
        this.countryCode = countryCode
        this.mail = mail
    }

    private fun setPassword(){
        val password = requireView().findViewById<EditText>(R.id.edit_new_password).text.toString()
        loadingDialogHelper?.show(false)
        presenter.setPassword(phone, countryCode, mail, password, authCode)
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()
        activity?.let {
            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSetPasswordSuccess() {
        // Reuses showErrMsg to dismiss the loading dialog and show the success text as a toast
        // before the host activity closes.
        this.showErrMsg(getString(R.string.modify_password_success));
        activity?.finish()
    }

    companion object {

        private const val EXTRA_AUTH_CODE = "EXTRA_AUTH_CODE"
    }

}
