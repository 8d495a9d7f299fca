/*
 * Collects a login account on one of two ViewPager pages, either a phone number with a country
 * code or an email address, and decides which login screen to open. The selected page picks the
 * active inner presenter, and each text edit, page change or country pick re-checks the Next
 * button against that presenter's regex. Next asks InputAccountPresenter for the account's flags,
 * and its callbacks open password login, or fetch the last auth code send time and then open code
 * login directly or after sending a new code. Both inner presenters read the shared accountFlags
 * field, which onGetAccountFlagsSuccess must set before either navigation call does anything.
 */
package com.norrerix.smartbike.fragment

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.AuthCodeLoginActivity
import com.norrerix.smartbike.activity.PasswordLoginActivity
import com.norrerix.smartbike.adapter.MyViewAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.bean.CountryCodeInfo
import com.norrerix.smartbike.custom.CountryCodeWindow
import com.norrerix.smartbike.mvp.contract.InputAccountContract
import com.norrerix.smartbike.mvp.model.AttributeModel
import com.norrerix.smartbike.mvp.model.CountryCodeModel
import com.norrerix.smartbike.mvp.presenter.InputAccountPresenter

import kotlinx.android.synthetic.main.fragment_input_account.*
import kotlinx.android.synthetic.main.layout_input_email_account.*
import kotlinx.android.synthetic.main.layout_input_phone_account.*

@Suppress("SpellCheckingInspection")
class InputAccountFragment : BaseFragment(), InputAccountContract.View, ViewPager.OnPageChangeListener, TextWatcher {

    // Results come back through the InputAccountContract.View overrides below; it is registered as
    // a lifecycle observer in onViewCreated.
    private val presenter = InputAccountPresenter(this)

    private val phoneInnerPresenter = PhoneInnerPresenter()
    private val emailInnerPresenter = EmailInnerPresenter()

    // Starts on the phone variant to match page 0; onPageSelected swaps it.
    private var innerPresenter: InnerPresenter = phoneInnerPresenter

    // Stays null until the first successful flag lookup, and the navigation methods do nothing
    // while it is null.
    private var accountFlags: AccountFlags? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_input_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view_pager.defaultSmoothScroll(false)
        view_pager.adapter = getAdapter()
        tab.setupWithViewPager(view_pager)
        btn_next.setOnClickListener { getAccountFlags() }
        view_pager.addOnPageChangeListener(this)
        // Posted so it runs after the pager's pending work, when the page views holding the code
        // label and both edit fields are expected to be attached; the onPageSelected call sets the
        // Next button state for the starting page.
        view_pager.post {
            text_phone_code.setOnClickListener { window.showAsDropDown(text_phone_code) }
            edit_phone_account.addTextChangedListener(this)
            edit_email_account.addTextChangedListener(this)
            onPageSelected(view_pager.currentItem)
            onCountryCodeClick(CountryCodeModel.getCountryCodeInfo())
        }
        // The email rule comes from the "SMS_REX" attribute; if it or its value is missing, the
        // regex stays null and Next is never disabled on the email page.
        emailInnerPresenter.regex = AttributeModel.getAttribute("SMS_REX")?.value?.toRegex()
        lifecycle.addObserver(presenter)
        presenter.getCountryCodeInfo()
        presenter.getAttributes()
    }

    private fun getAdapter(): MyViewAdapter {
        val layoutInflater = view_pager.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val phoneView = layoutInflater.inflate(R.layout.layout_input_phone_account, view_pager, false)
        val emailView = layoutInflater.inflate(R.layout.layout_input_email_account, view_pager, false)
        // Page order matters: index 0 is phone and index 1 is email, which onPageSelected relies
        // on.
        return MyViewAdapter(listOf(
                MyViewAdapter.ViewInfo(phoneView, getString(R.string.login_by_phone)),
                MyViewAdapter.ViewInfo(emailView, getString(R.string.login_by_email))
        ))
    }

    // Built on the first tap of the country code label; context!! throws if the fragment is
    // detached at that moment.
    internal val window by lazy {
        val window = CountryCodeWindow(context!!, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setOnItemClickListener {
            window.dismiss()
            onCountryCodeClick(it)
        }
        window
    }

    // A null country code shows as "+" and is sent as an empty string, and a null regex leaves
    // Next enabled for any phone text.
    internal fun onCountryCodeClick(countryCodeInfo: CountryCodeInfo) {
        val countryCode = countryCodeInfo.countryCode ?: ""
        text_phone_code.text = "+$countryCode"
        CountryCodeModel.country = countryCodeInfo.country
        phoneInnerPresenter.countryCode = countryCode
        phoneInnerPresenter.regex = countryCodeInfo.regex?.toRegex()
        innerPresenter.updateBtnNextEnable()
    }

    override fun onPageSelected(position: Int) {
        // Any position other than 0 selects the email variant.
        innerPresenter = if (position == 0) phoneInnerPresenter else emailInnerPresenter
        innerPresenter.updateBtnNextEnable()
    }

    // Fires for edits in either field but only checks the active page's field.
    override fun afterTextChanged(s: Editable?) {
        innerPresenter.updateBtnNextEnable()
    }

    private fun getAccountFlags() {
        loadingDialogHelper?.show(false)
        innerPresenter.getAccountFlags()
    }

    override fun onGetAccountFlagsSuccess(accountFlags: AccountFlags) {
        loadingDialogHelper?.dismiss()
        this.accountFlags = accountFlags
        // Password login takes priority, so an account with both flags set never reaches the auth
        // code path.
        if (accountFlags.psdFlag) {
            // 支持密码登录
            toPasswordLoginActivity()
        } else if (accountFlags.authCodeFlag) {
            // 支持验证码登录，获取上次验证码发送时间
            getAuthCodeSendTime()
        } else {
            activity?.let { Toast.makeText(it, R.string.unsupport_account, Toast.LENGTH_SHORT).show() }
        }
    }

    // In seconds.
    private val sendAuthCountDown = 60L

    private fun getAuthCodeSendTime() {
        innerPresenter.getAuthCodeSendTime()
    }

    override fun onGetAuthCodeSendTime(time: Long) {
        loadingDialogHelper?.dismiss()
        // time is compared with elapsedRealtime in milliseconds: a code sent 20000 ms ago gives
        // past 20 and countdown 40, so code login opens without a new send; 75000 ms gives
        // countdown -15, so a new code is sent first.
        val past = (SystemClock.elapsedRealtime() - time) / 1000
        val countdown = sendAuthCountDown - past
        if (countdown > 0) {
            toAuthCodeLoginActivity()
        } else {
            sendAuthCode()
        }
    }

    private fun sendAuthCode() {
        loadingDialogHelper?.show(false)
        innerPresenter.sendAuthCode()
    }

    // After a successful send, the flow continues to code login.
    override fun onSendAuthCodeSuccess() {
        loadingDialogHelper?.dismiss()
        toAuthCodeLoginActivity()
    }

    private fun toPasswordLoginActivity() {
        innerPresenter.toPasswordLoginActivity()
    }

    private fun toAuthCodeLoginActivity() {
        innerPresenter.toAuthCodeLoginActivity()
    }

    // Any failure closes the dialog and shows the message, ending the current flow.
    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()
        activity?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    // Each page's variant of the account lookup, code sending and navigation, so the fragment's
    // flow stays the same for phone and email.
    private interface InnerPresenter {
        fun updateBtnNextEnable()
        fun getAccountFlags()
        fun getAuthCodeSendTime()
        fun sendAuthCode()
        fun toPasswordLoginActivity()
        fun toAuthCodeLoginActivity()
    }

    // Reads the phone text untrimmed, unlike the email variant.
    private inner class PhoneInnerPresenter : InnerPresenter {
        private fun getPhone() = edit_phone_account.text.toString()

        var regex: Regex? = null
        var countryCode = ""
        override fun updateBtnNextEnable() {
            // matches needs the whole text to fit the regex, so a partial number keeps Next
            // disabled.
            btn_next.isEnabled = regex?.matches(getPhone()) ?: true
        }

        override fun getAccountFlags() {
            loadingDialogHelper?.show(false)
            presenter.getPhoneAccountFlags(getPhone(), countryCode)
        }

        override fun getAuthCodeSendTime() {
            loadingDialogHelper?.show(false)
            presenter.getPhoneAuthCodeSendTime(getPhone(), countryCode)
        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendPhoneAuthCode(getPhone(), countryCode)
        }

        override fun toPasswordLoginActivity() {
            if (context != null && accountFlags != null) {
                // The phone and country code go in the first two slots and the email slot is null.
                startActivity(PasswordLoginActivity.getIntent(context!!, getPhone(), countryCode, null, accountFlags!!))
            }
        }

        override fun toAuthCodeLoginActivity() {
            if (context != null && accountFlags != null) {
                startActivity(AuthCodeLoginActivity.getIntent(context!!, getPhone(), countryCode, null, accountFlags!!))
            }
        }
    }

    private inner class EmailInnerPresenter : InnerPresenter {
        /**
         * Surrounding whitespace is trimmed before validation and before sending.
         */
        private fun getMail() = edit_email_account.text.toString().trim()

        var regex: Regex? = null
        override fun updateBtnNextEnable() {
            btn_next.isEnabled = regex?.matches(getMail()) ?: true
        }

        override fun getAccountFlags() {
            loadingDialogHelper?.show(false)
            presenter.getEmailAccountFlags(getMail())
        }

        override fun getAuthCodeSendTime() {
            loadingDialogHelper?.show(false)
            presenter.getEmailAuthCodeSendTime(getMail())
        }

        override fun sendAuthCode() {
            loadingDialogHelper?.show(false)
            presenter.sendEmailAuthCode(getMail())
        }

        override fun toPasswordLoginActivity() {
            if (context != null && accountFlags != null) {
                // Only the email slot is filled; the phone and country code slots are null.
                startActivity(PasswordLoginActivity.getIntent(context!!, null, null, getMail(), accountFlags!!))
            }
        }

        override fun toAuthCodeLoginActivity() {
            if (context != null && accountFlags != null) {
                startActivity(AuthCodeLoginActivity.getIntent(context!!, null, null, getMail(), accountFlags!!))
            }
        }
    }

    // Empty implementations required by the listener interfaces; only onPageSelected and
    // afterTextChanged are used.
    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
    override fun onPageScrollStateChanged(p0: Int) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
