/*
 * Shows the insurance policy of the bound machine named by the EXTRA_BIND_INFO extra, and lets the
 * user edit and save it. The PolicyPresenter does the network work and reports back through the
 * PolicyContract.View callbacks. Each request opens the loading dialog first, and each callback
 * closes it. The menu's edit action enables the fields, shows hints and reveals the save bar.
 * Confirm validates the fields, builds a Policy and sends it; cancel locks the form and loads the
 * server copy again, which discards local edits.
 */
package com.norrerix.smartbike.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Toast

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.Policy
import com.norrerix.smartbike.mvp.contract.PolicyContract
import com.norrerix.smartbike.mvp.model.CountryCodeModel
import com.norrerix.smartbike.mvp.presenter.PolicyPresenter
import com.norrerix.smartbike.utils.bindExtra

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_policy.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class PolicyActivity : BaseActivity(), PolicyContract.View {
    companion object {
        const val EXTRA_BIND_INFO = "EXTRA_BIND_INFO"
    }

    private val bindInfo: BindInfo by bindExtra(EXTRA_BIND_INFO)
    private val presenter = PolicyPresenter(this)
    /**
     * Same pattern as the regex in showDatePicker and the text the date listener
     * writes, so picked dates parse back.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * The last Policy received from the server. It stays null until a load or save succeeds, and
     * onUpdatePolicyInfoSuccess reads it to tell a first save from an update.
     */
    private var policy: Policy? = null
    private var loadPolicyComplete = false
    /**
     * True while the form is unlocked. The edit menu item checks it, so a second tap does not run
     * editable() again or repeat the scroll.
     */
    var editing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        setSupportActionBar(toolbar);
        supportActionBar?.setDisplayShowTitleEnabled(false);
        toolbar_title.text = getString(R.string.foal_car_policy)
        toolbar.setNavigationIcon(R.drawable.icon_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbar.setOnMenuItemClickListener {
            when(it.itemId){
                R.id.action_edit->{
                    if(!editing) {
                        editable()
                        setHint()
                        // The delay gives the layout time to measure layout_save, which editable()
                        // has just made visible, so the scroll reaches the real bottom.
                        scrollView.postDelayed({
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                        }, 500L)
                    }
                }
            }
            // Returning true reports every menu click as handled, including item ids other than
            // action_edit.
            return@setOnMenuItemClickListener true
        }
        edit_valid_time.setOnClickListener {
            showDatePicker(edit_valid_time)
        }
        edit_expire_time.setOnClickListener {
            showDatePicker(edit_expire_time)
        }
        button_confirm.setOnClickListener {
            if(check()){
                // createCarPolicy() returns null when the car fee is not a number. In that case
                // the request is not sent and no message is shown.
                createCarPolicy()?.let {
                    loadingDialogHelper.show()
                    presenter.updatePolicyInfo(it)
                }
            }
        }
        button_cancel.setOnClickListener {
            resetEditable()
            resetHint()
            // Reloading from the server puts back the stored values in place of anything typed
            // before cancel.
            getPolicy()
        }
        val helperUrl = getString(R.string.policy_helper_url)
        // An empty helper URL string hides the helper link, so the user never opens a page with no
        // address.
        text_policy_helper.visibility = if(helperUrl.isEmpty()) View.GONE else View.VISIBLE
        text_policy_helper.onClick {
            startActivity<WebActivity>(WebActivity.TITLE to getString(R.string.policy_helper_title), WebActivity.URL to helperUrl)
        }
        getPolicy()
    }

    /**
     * Opens the loading dialog before the request. It is closed by whichever callback answers:
     * onPolicyLoaded, onPolicyNotExists or showErrMsg.
     */
    private fun getPolicy(){
        loadingDialogHelper.show()
        presenter.getPolicyByMachineNo(bindInfo.machineNo)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_policy, menu)
        return true
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies every Policy field into its EditText, using "" for nulls. Fees go through
     * Double.toString, so a car fee of 1200 shows as "1200.0".
     */
    override fun onPolicyLoaded(policy: Policy) {
        loadingDialogHelper.dismiss()
        this.policy = policy
        edit_car_brand.setText(policy.carBrand ?: "")
        edit_car_model.setText(policy.carModel ?: "")
        edit_dynamo_no.setText(policy.dynamoNO ?: "")
        edit_name.setText(policy.name ?: "")
        edit_id_card.setText(policy.idCard ?: "")
        edit_phone.setText(policy.phone ?: "")
        edit_car_no.setText(policy.carNO ?: "")
        edit_frame_no.setText(policy.frameNO ?: "")
        edit_master_address.setText(policy.masterAddress ?: "")
        edit_car_color.setText(policy.carColor ?: "")
        edit_valid_time.setText(policy.insuranceValidTime ?: "")
        edit_expire_time.setText(policy.insuranceExpireTime ?: "")
        edit_car_fee.setText(policy.carFee?.toString() ?: "")
        edit_policy_fee.setText(policy.policyFee?.toString() ?: "")
        edit_policy_no.setText(policy.policyNO ?: "")
        edit_remark.setText(policy.remark ?: "")
        loadPolicyComplete= true
    }

    /**
     * No policy exists yet, so the fields keep their current contents and this.policy stays null.
     * The next successful save will then show the first-save notice.
     */
    override fun onPolicyNotExists(machineNo: String?) {
        loadingDialogHelper.dismiss()
        loadPolicyComplete = true
    }

    /**
     * this.policy must be checked before it is overwritten below. Otherwise the first-save notice
     * could never appear.
     */
    override fun onUpdatePolicyInfoSuccess(policy: Policy) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, getString(R.string.driver_info_save_succ), Toast.LENGTH_SHORT).show()
        resetEditable()
        resetHint()
        if(this.policy == null){
            showPolicyNotifyDialog()
        }
        this.policy = policy
        loadPolicyComplete = true
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it. The button's listener is
     * empty and just dismisses the dialog.
     */
    private fun showPolicyNotifyDialog(){
        AlertDialog.Builder(this, R.style.MyDialog)
                .setNegativeButton(getString(R.string.ok)) { _, _ -> }
                .setCancelable(false)
                .setTitle(getString(R.string.dialog_tip))
                .setMessage(getString(R.string.policy_notify))
                .show()
    }



    /**
     * Runs the checks in a fixed order and stops at the first one that fails, with one toast for
     * that field. For example, if the name is filled and the phone is empty, the user sees only
     * the phone message. Car model, car number, colour, dates, policy fee, policy number and
     * remark are never checked.
     */
    private fun check(): Boolean {
        if(edit_name.text.isEmpty()){
            Toast.makeText(this,R.string.driver_info_name_nonnull,Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_phone.text.isEmpty()){
            Toast.makeText(this,R.string.driver_info_driverTel_nonull,Toast.LENGTH_SHORT).show()
            return false
        }
        // The format check runs only when the current country code info supplies a pattern.
        // Regex.matches needs the whole phone text to match, not just part of it.
        getPhoneRegex()?.also {
            if(!it.matches(edit_phone.text)){
                Toast.makeText(this,R.string.phone_num_not_meet_the_rule,Toast.LENGTH_SHORT).show()
                return false
            }
        }
        if(edit_id_card.text.isEmpty()){
            Toast.makeText(this, R.string.id_card_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_master_address.text.isEmpty()){
            Toast.makeText(this, R.string.master_address_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_frame_no.text.isEmpty()){
            Toast.makeText(this, R.string.frame_no_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_car_brand.text.isEmpty()){
            Toast.makeText(this, R.string.car_brand_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_dynamo_no.text.isEmpty()){
            Toast.makeText(this, R.string.dynamo_no_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        if(edit_car_fee.text.isEmpty()){
            Toast.makeText(this, R.string.car_fee_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Builds a Regex from the pattern of the country code currently in CountryCodeModel. Returns
     * null when that info has no regex.
     */
    private fun getPhoneRegex(): Regex? {
        return CountryCodeModel.getCountryCodeInfo().regex?.let {
            Regex(it)
        }
    }

    /**
     * Reads every field as raw text and adds the machine number from bindInfo. Only the car fee
     * has to parse: for example, "abc" gives null and the whole result is null. An empty or
     * unparsable policy fee is sent as null instead.
     */
    private fun createCarPolicy(): Policy?{
        val machineNo = bindInfo.machineNo
        val carBrand = edit_car_brand.text.toString()
        val carModel = edit_car_model.text.toString()
        val dynamoNo = edit_dynamo_no.text.toString()
        val name = edit_name.text.toString()
        val idCard = edit_id_card.text.toString()
        val phone = edit_phone.text.toString()
        val carNo = edit_car_no.text.toString()
        val frameNo = edit_frame_no.text.toString()
        val masterAddress = edit_master_address.text.toString()
        val carColor = edit_car_color.text.toString()
        val validTime = edit_valid_time.text.toString()
        val expireTime = edit_expire_time.text.toString()
        val carFee = edit_car_fee.text.toString().toDoubleOrNull()
        val policyFee = edit_policy_fee.text.toString().toDoubleOrNull()
        val policyNo = edit_policy_no.text.toString()
        val remark = edit_remark.text.toString()
        if(carFee != null){
            return Policy(machineNo, carBrand, carModel, dynamoNo, name, idCard, phone, carNo, frameNo, masterAddress, carColor, validTime, expireTime, carFee, policyFee, policyNo, remark)
        }else{
            return null
        }
    }

    /**
     * Enables twelve fields and focuses the name field. The two date fields, policy fee and policy
     * number are not touched here, while resetEditable() disables all sixteen fields.
     */
    internal fun editable(){
        edit_car_brand.isEnabled = true
        edit_car_model.isEnabled = true
        edit_dynamo_no.isEnabled = true
        edit_name.isEnabled = true
        edit_id_card.isEnabled = true
        edit_phone.isEnabled = true
        edit_car_no.isEnabled = true
        edit_frame_no.isEnabled = true
        edit_master_address.isEnabled = true
        edit_car_color.isEnabled = true
        edit_car_fee.isEnabled = true
        edit_remark.isEnabled = true
        edit_name.requestFocusFromTouch()
        layout_save.visibility = View.VISIBLE
        editing = true
    }

    private fun resetEditable(){
        edit_car_brand.isEnabled = false
        edit_car_model.isEnabled = false
        edit_dynamo_no.isEnabled = false
        edit_name.isEnabled = false
        edit_id_card.isEnabled = false
        edit_phone.isEnabled = false
        edit_car_no.isEnabled = false
        edit_frame_no.isEnabled = false
        edit_master_address.isEnabled = false
        edit_car_color.isEnabled = false
        edit_valid_time.isEnabled = false
        edit_expire_time.isEnabled = false
        edit_car_fee.isEnabled = false
        edit_policy_fee.isEnabled = false
        edit_policy_no.isEnabled = false
        edit_remark.isEnabled = false
        layout_save.visibility = View.GONE
        editing = false
    }

     /**
      * Marks each field as required, optional or not filled. The fields marked required are the
      * ones check() demands, except car brand, which is also required there.
      */
     internal fun setHint(){
        edit_car_brand.hint = getString(R.string.required)
        edit_car_model.hint = getString(R.string.optional)
        edit_dynamo_no.hint = getString(R.string.required)
        edit_name.hint = getString(R.string.required)
        edit_id_card.hint = getString(R.string.required)
        edit_phone.hint = getString(R.string.required)
        edit_car_no.hint = getString(R.string.optional)
        edit_frame_no.hint = getString(R.string.required)
        edit_master_address.hint = getString(R.string.required)
        edit_car_color.hint = getString(R.string.optional)
        edit_valid_time.hint = getString(R.string.not_filled)
        edit_expire_time.hint = getString(R.string.not_filled)
        edit_car_fee.hint = getString(R.string.required)
        edit_policy_fee.hint = getString(R.string.not_filled)
        edit_policy_no.hint = getString(R.string.not_filled)
        edit_remark.hint = getString(R.string.optional)
    }

    /**
     * Clears every hint so that a locked form shows only values, not edit prompts.
     */
    private fun resetHint(){
        edit_car_brand.hint = ""
        edit_car_model.hint = ""
        edit_dynamo_no.hint = ""
        edit_name.hint = ""
        edit_id_card.hint = ""
        edit_phone.hint = ""
        edit_car_no.hint = ""
        edit_frame_no.hint = ""
        edit_master_address.hint = ""
        edit_car_color.hint = ""
        edit_valid_time.hint = ""
        edit_expire_time.hint = ""
        edit_car_fee.hint = ""
        edit_policy_fee.hint = ""
        edit_policy_no.hint = ""
        edit_remark.hint = ""
    }

    /**
     * Shows a date dialog for the given field and writes the chosen date back into it as
     * yyyy-MM-dd text.
     */
    private fun showDatePicker(editText: EditText){
        val calendar = Calendar.getInstance()
        // Start the picker at the date already entered, if it is in yyyy-MM-dd form
        val s = editText.text.toString().takeIf { Regex("\\d{4}-\\d{2}-\\d{2}").matches(it) }
        // The regex has already matched, so the parse gets text of the form dateFormat expects.
        // Without a match the calendar keeps today's date.
        s?.also {
            dateFormat.parse(editText.text.toString()).also {
                calendar.time = it
            }
        }
        val listener = DatePickerDialog.OnDateSetListener{
            _, year, month, dayOfMonth ->
            val m= month+1
            val d= dayOfMonth
            val s = "$year-${if (m < 10) "0$m" else m}-${if (d < 10) "0$d" else d}"
            editText.setText(s)
        }
        // Calendar.MONTH is also zero-based, so it goes in unchanged. Calendar.DATE is the day of
        // the month.
        DatePickerDialog(this, R.style.DateTimePickerDialogTheme, listener
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show()
    }
}
