// Stand-in for BGAQRCode's QRCodeView (cn.bingoogolapple.qrcode.core): a camera-less scanner view that reads the text put in front of it.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String)

        fun onScanQRCodeOpenCameraError()
    }

    companion object {
        /**
         * A text in front of every scanner (set by a test or the start); the first scanner that is
         * spotting reads it, and it is gone after that.
         */
        @JvmStatic
        var textInFront: String? = null
    }

    private var delegate: Delegate? = null
    private var spotting = false

    var isFlashlightOpen = false
        private set

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startSpotAndShowRect() {
        spotting = true
        post { textInFront?.let { showText(it) } }
    }

    fun stopCamera() {
        spotting = false
        closeFlashlight()
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    fun openFlashlight() {
        isFlashlightOpen = true
    }

    fun closeFlashlight() {
        isFlashlightOpen = false
    }

    /**
     * Puts a text in front of this scanner: while spotting it is read at once and handed to the
     * delegate; otherwise it waits in front until the scanner starts.
     */
    fun showText(text: String) {
        textInFront = text
        if (!spotting) return
        textInFront = null
        spotting = false
        delegate?.onScanQRCodeSuccess(text)
    }
}
