/*
 * Hosts the app's main screen, with three swipe-disabled pages (monitor, service, me) driven by a
 * bottom radio-group indicator. On creation it either sends an unlogged user to the account-input
 * screen or starts the logged-in fetches: bind info, push-switch upload, SIM-expiry items and a
 * BLE check. MainPresenter does the network work and reports back through the MainContract.View
 * callbacks here. Apollo events (LOGIN, LOGOUT, RESET_MAIN_UI, CURRENT_MACHINE_NO_CHANGE) re-run
 * parts of that flow. Relaunch intents carrying flags are handled in onNewIntent.
 */
package com.norrerix.smartbike.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Toast

import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.MyAdapter
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.fragment.BleCheckFragment
import com.norrerix.smartbike.fragment.MeFragment
import com.norrerix.smartbike.fragment.MonitorFragment
import com.norrerix.smartbike.fragment.ServiceFragment
import com.norrerix.smartbike.fragment.UpdateFragment
import com.norrerix.smartbike.mvp.contract.MainContract
import com.norrerix.smartbike.mvp.model.CacheModel
import com.norrerix.smartbike.mvp.presenter.MainPresenter
import com.norrerix.smartbike.utils.DefaultLocalLoader
import com.norrerix.smartbike.utils.RadioGroupIndicator
import com.norrerix.smartbike.utils.StatusBarUtil
import com.norrerix.smartbike.utils.fullScreen

import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(), MainContract.View {

    companion object {
        private const val EXTRA_FROM_LOGIN = "extra_from_login"

        private const val EXTRA_EXIT = "extra_exit"

        /**
         * Three days in milliseconds (3 × 24 × 60 × 60 × 1000 = 259,200,000), the least gap
         * between two SIM-expiry prompts.
         */
        private const val MIN_SHOW_EXPIRE_INTERVAL = 3 * 24 * 60 * 60 * 1000L

        /**
         * CLEAR_TOP plus SINGLE_TOP delivers the intent to an existing instance through
         * onNewIntent, where exitIfNeed finishes it.
         */
        fun exit(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(EXTRA_EXIT, true)
            context.startActivity(intent)
        }

        /**
         * The fromLogin extra is read only in onNewIntent, so it has an effect only when an
         * instance already exists in the task.
         */
        fun start(context: Context, fromLogin: Boolean = false) {
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(EXTRA_FROM_LOGIN, fromLogin)
            context.startActivity(intent)
        }
    }

    private var bindDialog: AlertDialog? = null

    private val presenter = MainPresenter(this)

    /**
     * Persisted under SHOW_EXPIRE_ITEM_TIME with default 0, and written when SIM-expiry items are
     * shown.
     */
    private var showExpireItemTime by DefaultLocalLoader(Constant.SpKey.SHOW_EXPIRE_ITEM_TIME, 0L, Long::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullScreen()
        setContentView(R.layout.activity_main)
        val statusBarView = view_status_bar_bg
        val params = statusBarView.layoutParams
        // Sets the spacer view's height to the status bar height reported by StatusBarUtil.
        params.height = StatusBarUtil.getStatusBarHeight(resources).toInt()
        val fragments: List<BaseFragment> = initFragments()
        val adapter = MyAdapter(supportFragmentManager, fragments)
        // A limit equal to the page count (three) keeps every fragment alive, so switching tabs
        // never recreates one.
        noSlideViewPager.offscreenPageLimit = fragments.size
        noSlideViewPager.adapter = adapter
        val indicator = RadioGroupIndicator(radioGroup_bottom)
        indicator.setViewPager(noSlideViewPager)
        // onMachineNOChange runs here but not in onLogin, so a login received by event skips the
        // BLE check.
        if (!Glob.isLogin) {
            InputAccountActivity.start(this)
        } else {
            getBindInfoNow()
            uploadPushSwitch()
            getSimExpireItemsIfNeed()
            onMachineNOChange()
        }
        if (Glob.autoCheckVersion) {
            // The global flag is cleared before checking, so a later onCreate in the same process
            // does not check again.
            Glob.autoCheckVersion = false
            // The cast assumes the layout declares fragment_update as an UpdateFragment; otherwise
            // it throws.
            val updateFragment = supportFragmentManager.findFragmentById(R.id.fragment_update) as UpdateFragment
            updateFragment.checkVersion()
        }
        // Registers the presenter for lifecycle callbacks after all startup requests have been
        // issued.
        lifecycle.addObserver(presenter)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // After state restoration the pager is forced back to the first page.
        if (savedInstanceState != null) {
            resetUi()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the bind dialog from outliving the activity window.
        hideBindDialog()
    }

    private fun initFragments(): List<BaseFragment> {
        return listOf(
            MonitorFragment.newInstance(),
            ServiceFragment.newInstance(),
            MeFragment.newInstance()
        )
    }

    @Receive("LOGIN")
    fun onLogin() {
        resetUi()
        getBindInfoNow()
        uploadPushSwitch()
        getSimExpireItemsIfNeed()
    }

    @Receive("LOGOUT")
    fun onLogout() = hideBindDialog()

    @Receive("RESET_MAIN_UI")
    fun resetUi() {
        noSlideViewPager.setCurrentItem(0, false)
    }

    @Receive("CURRENT_MACHINE_NO_CHANGE")
    fun onMachineNOChange() {
        val machineNo = Glob.curMachineNo
        machineNo?.let {
            // Only machines that CacheModel reports as BLE-only trigger the check, and its result
            // callback is ignored.
            if (CacheModel.isOnlyBle(it)) {
                val fragment =
                    supportFragmentManager.findFragmentById(R.id.fragment_ble_check) as BleCheckFragment
                fragment.check { }
            }
        }
    }

    private fun uploadPushSwitch() {
        presenter.uploadPushSwitch()
    }

    private fun getBindInfoNow() {
        presenter.getBindInfo()
    }

    override fun onGetBindInfoSuccess(bindInfoList: List<BindInfo>) {
        // An empty bind list means no bike is bound, so the user is prompted to bind one.
        if (bindInfoList.isEmpty()) showBindDialog()
    }

    private fun showBindDialog() {
        // Built once and reused; it is not cancelable, so only its buttons close it.
        if (bindDialog == null) {
            bindDialog =
                AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_tip)
                    .setPositiveButton(getString(R.string.bind)) { _, _ ->
                        startActivity<BindBikeActivity>()
                    }
                    .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    }
                    .setMessage(getString(R.string.has_not_bind_hint))
                    .setCancelable(false)
                    .create()
        }
        bindDialog?.show()
    }

    private fun hideBindDialog() {
        bindDialog?.dismiss()
    }

    override fun onGetBindInfoFailed(desc: String) {
        showErrMsg(desc)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        toUpdateUserInfoIfNeed(intent)
        exitIfNeed(intent)
    }

    private fun toUpdateUserInfoIfNeed(intent: Intent?) {
        // Falls back to false when the intent is null or lacks the extra.
        val fromLogin = intent?.getBooleanExtra(EXTRA_FROM_LOGIN, false) ?: false
        // Returns with nothing done if there is no account helper or no user.
        val user = Glob.accountHelper?.user ?: return
        // A missing image id or a missing name counts as unfilled.
        val userInfoNotFilled = user.userImageId == null || user.name == null
        if (fromLogin && userInfoNotFilled)
            startActivity(UserInfoActivity.createIntent(this, false, true))
    }

    private fun exitIfNeed(intent: Intent?) {
        val exit = intent?.getBooleanExtra(EXTRA_EXIT, false) ?: false
        if (exit) finish()
    }

    /**
     * Time of the last first back press; starting at 0 makes the first press always show the
     * toast.
     */
    private var exitTime: Long = 0
    override fun onBackPressed() {
        // Example: a press at 10,000 ms followed by one at 11,500 ms gives 1,500 ≤ 2000, so the
        // second press finishes the activity.
        if (System.currentTimeMillis() - exitTime > 2000) {
            val toast = Toast.makeText(this, R.string.quit_double_check_tips, Toast.LENGTH_SHORT)
            toast.show()
            exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    private fun getSimExpireItemsIfNeed() {
        // With the stored default 0, the interval equals the current time and is far over three
        // days, so a first run always fetches.
        val showExpireInterval = System.currentTimeMillis() - showExpireItemTime
        // Fetches when the interval is below 1 (stored time at or after now) or at least three
        // days. Example: one day after the last prompt gives 86,400,000 < 259,200,000, so it
        // skips.
        if (showExpireInterval < 1L || showExpireInterval >= MIN_SHOW_EXPIRE_INTERVAL)
            presenter.getExpireSimInfo()
    }

    override fun onGetExpireSimInfoSuccess(items: List<SimInfo>) {
        if (items.isNotEmpty()) {
            // The time is saved only when items are shown, so an empty result leaves the next
            // launch free to fetch again.
            showExpireItemTime = System.currentTimeMillis()
            showSimExpireItemsDialog(items)
        }
    }

    private fun showSimExpireItemsDialog(items: List<SimInfo>) {
        // The item count is formatted into the localized message.
        val message = getString(R.string.sim_expire_message, items.size)
        AlertDialog.Builder(this, R.style.MyDialog)
            .setCancelable(false)
            .setTitle(R.string.dialog_tip)
            .setPositiveButton(R.string.look_now) { _, _ ->
                startActivity<SimExpireItemActivity>()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .setMessage(message)
            .show()
    }

    /**
     * Used for presenter errors and bind-info failures alike.
     */
    override fun showErrMsg(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
    }
}
