package com.norrerix.smartbike.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * One progress dialog for a screen, showing message unless another is given.
 */
@Suppress("DEPRECATION")
class LoadingDialogHelper(private val context: Context, private val message: String) {

    private var dialog: ProgressDialog? = null

    fun show() = show(true)

    fun show(cancelable: Boolean) = show("", message, cancelable)

    /**
     * An empty title or message is not shown.
     */
    fun show(title: String, message: String, cancelable: Boolean) {
        val dialog = dialog ?: ProgressDialog(context).also { this.dialog = it }
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
