/*
 * A non-cancelable dialog that shows a version title and a list of update notes, with an update
 * button that runs onUpdateClickListener and then dismisses, and an optional close button. Callers
 * set the public properties before showing it. onViewCreated wires the buttons and the
 * RecyclerView, and each onStart copies the properties into the views. The dialog uses the
 * platform Theme_Dialog style with a transparent window background, so the inflated layout
 * supplies the visible frame.
 */
package com.norrerix.smartbike.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.UpdateContentAdapter

class UpdateInfoDialogFragment : DialogFragment() {
    var versionName: String = ""
    var updateContent: List<String> = emptyList()
    var showClose: Boolean = true
    var onUpdateClickListener: () -> Unit = {}

    private val adapter = UpdateContentAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside taps cannot close the dialog, so only the two buttons dismiss
        // it.
        setCancelable(false)
        transparentDefaultBackground()
        return inflater.inflate(R.layout.fragment_update_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text_update).setOnClickListener {
            onUpdateClickListener()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.image_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_update_content).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.rcv_update_content).adapter = adapter
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), android.R.style.Theme_Dialog)
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<TextView>(R.id.text_title).text = getString(R.string.download_title,versionName)
        // When showClose is false, the update button is the only way to dismiss the dialog.
        requireView().findViewById<ImageView>(R.id.image_close).visibility = if (showClose) View.VISIBLE else View.GONE
        adapter.source = updateContent
        adapter.notifyDataSetChanged()
    }

    private fun transparentDefaultBackground() {
        // onCreateView runs after onCreateDialog, so the dialog already exists at this point.
        val dialog = dialog!!
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Hide the platform dialog's title divider if it exists
        try {
            // The framework's title divider is looked up by name at runtime. getIdentifier returns
            // 0 when no such id exists, and findViewById then yields null.
            val titleDividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
            val titleDivider = dialog.findViewById<View>(titleDividerId)
            if (null != titleDivider) {
                titleDivider.setBackgroundColor(Color.TRANSPARENT)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
