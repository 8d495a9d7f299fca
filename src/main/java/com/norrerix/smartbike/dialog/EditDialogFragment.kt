/*
 * A bottom-sheet dialog with a title and an editable text field, which reports the edited text
 * through onConfirmListener when confirm is tapped. Values set before the view exists are stored
 * and then pushed into the widgets in onViewStateRestored, which also wires cancel and confirm.
 * Setting them while the view is showing updates the widgets directly.
 */
package com.norrerix.smartbike.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norrerix.smartbike.R

class EditDialogFragment : BottomSheetDialogFragment() {
    var title: String = ""
        set(value) {
            field = value
            // Before the view exists, defer applying the value until it is restored
            if (view?.findViewById<TextView>(R.id.text_title) == null) {
                init = true
            } else {
                requireView().findViewById<TextView>(R.id.text_title).text = value
            }
        }
    var message: String = ""
        set(value) {
            field = value
            // This tests the title view, not the edit field, to decide whether the view exists
            // yet.
            if (view?.findViewById<TextView>(R.id.text_title) == null) {
                init = true
            } else {
                requireView().findViewById<EditText>(R.id.edit_value)?.setText(value)
            }
        }
    var onConfirmListener:(String)->Unit = {}
    private var init = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_dialog, container, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The buttons get their listeners only here, so they do nothing until the view state has
        // been restored.
        if (!init) return
        requireView().findViewById<TextView>(R.id.text_title).text = title
        requireView().findViewById<EditText>(R.id.edit_value).setText(message)
        requireView().findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.text_confirm).setOnClickListener {
            // Confirm does not dismiss the sheet, so the listener has to do that if it is wanted.
            onConfirmListener(requireView().findViewById<EditText>(R.id.edit_value).text.toString())
        }
    }
}
