/*
 * Hosts a ZXing camera view that scans one QR code and returns its text to the caller as an
 * activity result. The activity registers itself as the scan delegate, starts spotting in onStart,
 * stops the camera in onStop and releases the view in onDestroy. On a successful scan the result
 * goes into an Intent under BUNDLE_RESULT with RESULT_OK, and the activity finishes. A flashlight
 * toggle flips the torch, label and icon together.
 */
package com.norrerix.smartbike.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.log.Logger

class ScanActivity : BaseActivity(), QRCodeView.Delegate {

    private val TAG = ScanActivity::class.java.simpleName
    /**
     * Mirrors the torch state, since the view is only told to open or close and this flag decides
     * which on the next tap; starts false.
     */
    private var isFlashLightOpen = false

    companion object {
        /**
         * Extra key under which the scanned text is returned, so callers read it from the result
         * Intent with this constant.
         */
        val BUNDLE_RESULT = "bundle_machineNO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)

        findViewById<LinearLayout>(R.id.ll_light).setOnClickListener {
            switchFlashLight()
        }
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect() // 显示扫描框，并开始识别
    }

    override fun onStop() {
        // Runs before super.onStop so the camera is released while the activity is still in a
        // valid state.
        findViewById<ZXingView>(R.id.zxingview).stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy() // 销毁二维码扫描控件
        super.onDestroy()
    }

    override fun onScanQRCodeOpenCameraError() {
        Logger.e(TAG, getString(R.string.camera_error))
        Toast.makeText(this, getString(R.string.camera_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * The camera is stopped before finishing so no second result fires while the activity is
     * closing.
     */
    override fun onScanQRCodeSuccess(result: String) {
        Logger.i(TAG, "onScanQRCodeSuccess: $result")
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        val intent = Intent()
        intent.putExtra(BUNDLE_RESULT,result)
        setResult(RESULT_OK, intent)
        finish()

    }

    /**
     * The label is set to the opposite action, e.g. after opening the light the text offers to
     * close it.
     */
    private fun switchFlashLight() {
        if (isFlashLightOpen) {
            findViewById<ZXingView>(R.id.zxingview).closeFlashlight()
            findViewById<TextView>(R.id.text_light).text = getString(R.string.open_flashlight)
            findViewById<ImageView>(R.id.image_light).setImageResource(R.drawable.scan_qrcode_flash_light_off)
            isFlashLightOpen = false
        } else {
            findViewById<ZXingView>(R.id.zxingview).openFlashlight()
            findViewById<TextView>(R.id.text_light).text = getString(R.string.close_flashlight)
            findViewById<ImageView>(R.id.image_light).setImageResource(R.drawable.scan_qrcode_flash_light_on)
            isFlashLightOpen = true
        }
    }


}
