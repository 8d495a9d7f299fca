/*
 * Screen that reads a fixed set of device parameters for one machine number, shows them in
 * per-parameter widgets, and writes edited values back through the ParamsPresenter. Helper keeps
 * one ParamItem per parameter, and the activity loops over that list to set up widgets, fill them
 * from query results, collect values to save and show per-key success or failure icons. onCreate
 * initialises every item before it starts the query, so queried values replace the defaults.
 * Saving collects the non-null values, range-checks them and then calls setParam. The loading
 * dialog is shown before each presenter call and dismissed in the matching callback or in
 * showErrMsg.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.maintanenceplus.utils.Selector
import com.norrerix.smartbike.R
import com.norrerix.smartbike.ble.bean.QueryParamResult
import com.norrerix.smartbike.ble.bean.SetParamResult
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.custom.DropEditText
import com.norrerix.smartbike.mvp.contract.ParamsContract
import com.norrerix.smartbike.mvp.presenter.ParamsPresenter
import com.norrerix.smartbike.utils.bindExtra
import kotlinx.android.synthetic.main.activity_dashboard_settings.*

class DashboardSettingsActivity : BaseActivity(), ParamsContract.View {

    companion object {
        /**
         * Intent extra key under which the caller passes the machine number this screen reads and
         * writes.
         */
        const val EXTRA_MACHINE_NO = "EXTRA_MACHINE_NO"
    }

    // May be null when the extra is absent; both presenter calls then pass an empty string
    // instead.
    private val machineNo by bindExtra<String>(EXTRA_MACHINE_NO)

    // Built with this activity as its view; it starts receiving lifecycle events once it is added
    // as an observer in onCreate.
    private val presenter = ParamsPresenter(this)

    // Lazy because every item calls findViewById while it is constructed, which only finds views
    // after setContentView; the first access is in onCreate after the layout is set.
    private val helper by lazy { Helper() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar_title.text = getString(R.string.dashboard_settings)
        toolbar.apply {
            setNavigationIcon(R.drawable.icon_back)
            setNavigationOnClickListener { finish() }
        }
        lifecycle.addObserver(presenter)
        // Checked items wire their click listeners and preselect their first option, drop items
        // load their option labels and clear the text, and edit items do nothing.
        helper.apply {
            items.forEach {
                it.init()
            }
        }
        // Runs after the items are initialised so that queried values overwrite the preselected
        // defaults.
        queryParams()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            saveParams()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun queryParams() {
        loadingDialogHelper.show(false)
        // Sends all thirteen parameter keys in the order of Helper.items.
        presenter.queryParam(machineNo ?: "", *helper.items.map { it.param }.toTypedArray())
    }

    override fun onQueryParamSuccess(result: QueryParamResult) {
        loadingDialogHelper.dismiss()
        // Keys present in the successes map get a success icon and keys in failed get a failure
        // icon.
        showOpResult(result.successes.keys.toList(), result.failed)
        helper.apply {
            items.forEach {
                // Each item reads only its own key from the result, so a key missing from
                // successes gives that item a null value.
                it.updateParamValue(result)
            }
        }
    }

    override fun onQueryParamFailed(message: String, vararg params: String) {
        showErrMsg(message)
        // The whole query failed, so every requested key is marked as failed.
        showOpResult(emptyList(), params.toList())
    }

    private fun saveParams() {
        // Items with nothing to send return null and are dropped: no checked option, empty text,
        // or a drop label that matches no option. Those parameters are left out of the write.
        val params = helper.items.mapNotNull { it.getParamValue() }
        // A failed range check returns before the loading dialog is shown, so no dialog needs
        // dismissing.
        if (!checkSaveParams(params))
            return
        loadingDialogHelper.show(false)
        presenter.setParam(machineNo ?: "", *params.toTypedArray())
    }

    // Range checks for the numeric params; shows a toast on the first invalid one
    private fun checkSaveParams(params: List<Pair<String, String>>): Boolean {
        // A key that is absent from the collected values makes int() return null, and its range
        // check is then skipped.
        val map = params.toMap()
        // A value that is no whole number in Int's range, such as "1.5", "-" or "99999999999",
        // becomes Int.MIN_VALUE, which fails its range check.
        fun int(key: String) = map[key]?.let { it.toIntOrNull() ?: Int.MIN_VALUE }
        val sleepTime = int(Constant.BleParam.Sleep.KEY)
        val boostGearLevel = int(Constant.BleParam.BoostLevel.KEY)
        val steelCount = int(Constant.BleParam.SteelCount.KEY)
        val speedLimit = int(Constant.BleParam.SpeedLimit.KEY)
        val boostSensitivity = int(Constant.BleParam.BoostSensitivity.KEY)
        val boostStrength = int(Constant.BleParam.BoostStrength.KEY)
        // Checks run in a fixed order (sleep, boost gear, steel count, speed limit, boost
        // sensitivity, boost strength), and only the first failure shows a toast. For example, a
        // sleep time of "75" is outside 0..60, so sleep_time_invalid is shown and false is
        // returned. The wheel value is not range-checked.
        if (sleepTime != null && (sleepTime in 0..60).not()) {
            Toast.makeText(this, R.string.sleep_time_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (boostGearLevel != null && (boostGearLevel in 0..5).not()) {
            Toast.makeText(this, R.string.boost_gear_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (steelCount != null && (steelCount in 1..100).not()) {
            Toast.makeText(this, R.string.steel_count_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (speedLimit != null && (speedLimit in 0..100).not()) {
            Toast.makeText(this, R.string.speed_limit_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (boostSensitivity != null && (boostSensitivity in 1..24).not()) {
            Toast.makeText(this, R.string.boost_sensitivity_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        if (boostStrength != null && (boostStrength in 1..5).not()) {
            Toast.makeText(this, R.string.boost_strength_invalid, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun onSetParamSuccess(result: SetParamResult) {
        loadingDialogHelper.dismiss()
        // One toast sums up the write. For example, two failed keys give save_failed_with_count
        // formatted with 2.
        if (result.failed.isEmpty()) {
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show()
        } else {
            val msg = getString(R.string.save_failed_with_count, result.failed.size)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
        // Here successes is already a list of keys, and it is passed on directly.
        showOpResult(result.successes, result.failed)
    }

    override fun onSetParamFailed(message: String, vararg keyValues: Pair<String, String>) {
        showErrMsg(message)
        // The whole write failed, so every key that was sent is marked as failed.
        showOpResult(emptyList(), keyValues.map { it.first })
    }

    // A key that is in neither list gets its icon hidden. This clears an earlier mark for
    // parameters that were not part of this operation.
    private fun showOpResult(successes: List<String>, fails: List<String>) {
        helper.apply {
            items.forEach {
                it.showOpResult(successes, fails)
            }
        }
    }

    override fun showErrMsg(message: String) {
        // Dismissing here lets the failure callbacks, which call this method, close the loading
        // dialog that the query or save opened.
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private inner class Helper() {

        /**
         * This order sets the order of keys in the query and the order of pairs sent by
         * saveParams.
         */
        val items: List<ParamItem> = listOf(
                BackLightBrightnessItem(),
                SpeedUnitItem(),
                MileageUnitItem(),
                SleepTimeItem(),
                GearLevelItem(),
                WheelItem(),
                SteelCountItem(),
                SpeedLimitItem(),
                ZeroStartItem(),
                DriveModeItem(),
                BoostSensitivityItem(),
                BoostStrengthItem(),
                OdoItem()
        )

        /**
         * Binds one parameter key to its result icon and converts between that parameter's widgets
         * and raw string values.
         */
        abstract inner class ParamItem {

            abstract val param: String

            abstract val resultView: ImageView

            open fun init() {}

            fun showOpResult(successes: List<String>, fails: List<String>) {
                val resultRes = getResultRes(successes, fails, param)
                // A result of 0 means the key took part in neither list; the icon is hidden and
                // setImageResource(0) clears its image.
                resultView.visibility = if (resultRes == 0) View.GONE else View.VISIBLE
                resultView.setImageResource(resultRes)
            }

            private fun getResultRes(
                    successes: List<String>,
                    fails: List<String>,
                    key: String
            ): Int {
                // Success is checked first, so a key that appears in both lists shows the success
                // icon.
                return if (successes.contains(key)) {
                    R.drawable.icon_success
                } else if (fails.contains(key)) {
                    R.drawable.icon_failed
                } else {
                    0
                }
            }

            abstract fun updateParamValue(result: QueryParamResult)

            abstract fun getParamValue(): Pair<String, String>?
        }

        /**
         * Each concrete item below binds a parameter key to its views, which are looked up by id
         * when Helper builds the item.
         */
        inner class BackLightBrightnessItem : CheckedParamItem() {

            override val param: String = Constant.BleParam.BackLight.KEY

            override val resultView = findViewById<ImageView>(R.id.image_back_light_result)

            /**
             * mapOf keeps insertion order, so the low option comes first and is the one init
             * preselects.
             */
            override val valueMap: Map<String, CheckedTextView> = mapOf(
                    Constant.BleParam.BackLight.VALUE_LOW_LIGHT to findViewById<CheckedTextView>(R.id.text_low),
                    Constant.BleParam.BackLight.VALUE_MIM_LIGHT to findViewById<CheckedTextView>(R.id.text_mim),
                    Constant.BleParam.BackLight.VALUE_HIGH_LIGHT to findViewById<CheckedTextView>(R.id.text_high)
            )

        }

        inner class SpeedUnitItem : CheckedParamItem() {

            override val param: String = Constant.BleParam.SpeedUnit.KEY

            override val resultView = findViewById<ImageView>(R.id.image_speed_unit_result)

            override val valueMap: Map<String, CheckedTextView> = mapOf(
                    Constant.BleParam.SpeedUnit.VALUE_KM_H to findViewById<CheckedTextView>(R.id.text_km_h),
                    Constant.BleParam.SpeedUnit.VALUE_MPH to findViewById<CheckedTextView>(R.id.text_mph)
            )
        }

        inner class MileageUnitItem : CheckedParamItem() {

            override val param: String = Constant.BleParam.MileUnit.KEY

            override val resultView = findViewById<ImageView>(R.id.image_mileage_unit_result)

            override val valueMap: Map<String, CheckedTextView> = mapOf(
                    Constant.BleParam.MileUnit.VALUE_KM to findViewById<CheckedTextView>(R.id.text_km),
                    Constant.BleParam.MileUnit.VALUE_MILE to findViewById<CheckedTextView>(R.id.text_mile)
            )
        }

        inner class SleepTimeItem : EditParamItem() {

            override val param: String = Constant.BleParam.Sleep.KEY

            override val resultView = findViewById<ImageView>(R.id.image_sleep_time_result)

            override val editText = findViewById<EditText>(R.id.edit_sleep_time)
        }

        inner class GearLevelItem : EditParamItem() {

            override val param: String = Constant.BleParam.BoostLevel.KEY

            override val resultView = findViewById<ImageView>(R.id.image_boost_gear_result)

            override val editText = findViewById<EditText>(R.id.edit_boost_gear)
        }

        inner class WheelItem : EditParamItem() {

            override val param: String = Constant.BleParam.Wheel.KEY

            override val resultView = findViewById<ImageView>(R.id.image_wheel_diameter_result)

            override val editText = findViewById<EditText>(R.id.edit_wheel)
        }

        inner class SteelCountItem : EditParamItem() {

            override val param: String = Constant.BleParam.SteelCount.KEY

            override val resultView = findViewById<ImageView>(R.id.image_steel_count_result)

            override val editText = findViewById<EditText>(R.id.edit_steel_count)
        }

        inner class SpeedLimitItem : EditParamItem() {

            override val param: String = Constant.BleParam.SpeedLimit.KEY

            override val resultView = findViewById<ImageView>(R.id.image_speed_limit_result)

            override val editText = findViewById<EditText>(R.id.edit_speed_limit)
        }

        /**
         * Raw enable and disable values are mapped to two mutually exclusive option views.
         */
        inner class ZeroStartItem : CheckedParamItem() {

            override val param: String = Constant.BleParam.ZeroStart.KEY

            override val resultView = findViewById<ImageView>(R.id.image_zero_start_result)

            override val valueMap: Map<String, CheckedTextView> = mapOf(
                    Constant.BleParam.ZeroStart.VALUE_ENABLE to findViewById<CheckedTextView>(R.id.text_zero_start),
                    Constant.BleParam.ZeroStart.VALUE_DISABLE to findViewById<CheckedTextView>(R.id.text_non_zero_start)
            )
        }

        /**
         * Options are shown as localized labels from string resources and converted back to raw
         * values on save.
         */
        inner class DriveModeItem : DropParamItem() {

            override val param: String = Constant.BleParam.DriveMode.KEY

            override val resultView = findViewById<ImageView>(R.id.image_drive_mode_result)

            override val dropEditText = findViewById<DropEditText>(R.id.edit_drive_mode)

            override val valueMap: Map<String, String> = mapOf(
                    Constant.BleParam.DriveMode.VALUE_BOOST to getString(R.string.boost_mode),
                    Constant.BleParam.DriveMode.VALUE_TURN to getString(R.string.turn_mode),
                    Constant.BleParam.DriveMode.VALUE_BOTH to getString(R.string.both_mode)
            )

        }

        inner class BoostSensitivityItem : EditParamItem() {

            override val param: String = Constant.BleParam.BoostSensitivity.KEY

            override val resultView = findViewById<ImageView>(R.id.image_boost_sensitivity_result)

            override val editText = findViewById<EditText>(R.id.edit_boost_sensitivity)
        }

        inner class BoostStrengthItem : EditParamItem() {

            override val param: String = Constant.BleParam.BoostStrength.KEY

            override val resultView = findViewById<ImageView>(R.id.image_boost_strength_result)

            override val editText = findViewById<EditText>(R.id.edit_boost_strength)
        }

        /**
         * Cancel is listed first, so init preselects it and a save sends the cancel value unless
         * confirm is chosen.
         */
        inner class OdoItem : CheckedParamItem() {

            override val param: String = Constant.BleParam.ODO.KEY

            override val resultView = findViewById<ImageView>(R.id.image_clear_odo_mileage_result)

            override val valueMap: Map<String, CheckedTextView> = mapOf(
                    Constant.BleParam.ODO.VALUE_CANCEL to findViewById<CheckedTextView>(R.id.text_odo_cancel),
                    Constant.BleParam.ODO.VALUE_CONFIRM to findViewById<CheckedTextView>(R.id.text_odo_confirm)
            )

        }

        /**
         * Shows a parameter as a single choice among CheckedTextViews, with each raw value as a
         * map key.
         */
        abstract inner class CheckedParamItem : ParamItem() {

            // Single choice among the option views: checks the selected one, unchecks the previous
            val selector = Selector<CheckedTextView>(
                    { it?.isChecked = true },
                    { it?.isChecked = false }
            )

            abstract val valueMap: Map<String, CheckedTextView>

            override fun init() {
                valueMap.values.forEach { checkedTextView ->
                    checkedTextView.setOnClickListener {
                        // Tapping an option makes it the selected one; the Selector callbacks
                        // update the checked state.
                        selector.selected = checkedTextView
                    }
                }
                // Preselects the first option in map order, so every checked item sends a value on
                // save even before a query succeeds.
                selector.selected = valueMap.values.first()
            }

            override fun updateParamValue(result: QueryParamResult) {
                val value = result.successes[param]
                // A missing key or an unknown raw value makes valueMap[value] null, and null is
                // what is passed to the selector.
                selector.selected = valueMap[value]
            }

            override fun getParamValue(): Pair<String, String>? {
                // Turns the first checked view back into its raw key; if none is checked the
                // result is null and nothing is sent.
                val value = valueMap.entries.find { it.value.isChecked }?.key
                return value?.let {
                    param to it
                }
            }

        }

        /**
         * Shows a parameter through a DropEditText whose options are display labels; valueMap maps
         * raw values to those labels.
         */
        abstract inner class DropParamItem : ParamItem() {

            abstract val dropEditText: DropEditText

            abstract val valueMap: Map<String, String>

            override fun init() {
                // Only the labels are passed to the widget, so getParamValue must map the chosen
                // label back to its raw value.
                dropEditText.initDrops(*valueMap.values.toTypedArray())
                dropEditText.setText("")
            }

            override fun updateParamValue(result: QueryParamResult) {
                val value = result.successes[param]
                // Turns the raw queried value into its label; a value that is not a map key gives
                // null.
                dropEditText.setText(valueMap[value])
            }

            override fun getParamValue(): Pair<String, String>? {
                val value = dropEditText.text?.takeIf { it.isNotEmpty() }?.toString()
                // Looks up the raw value by its label. Text that matches no label, including typed
                // text, gives null, so nothing is sent.
                return valueMap.entries.find { it.value == value }?.key?.let {
                    param to it
                }
            }
        }

        /**
         * Shows a parameter as free text in an EditText; numeric limits are checked only in
         * checkSaveParams.
         */
        abstract inner class EditParamItem : ParamItem() {

            abstract val editText: EditText

            override fun updateParamValue(result: QueryParamResult) {
                val value = result.successes[param]
                // The raw value is shown unchanged; a key missing from the result passes null.
                editText.setText(value)
            }

            override fun getParamValue(): Pair<String, String>? {
                // Empty text gives null and is left out of the save; any other text is sent as
                // typed, without trimming.
                return editText.text?.takeIf { it.isNotEmpty() }?.toString()?.let {
                    param to it
                }
            }
        }

    }

}
