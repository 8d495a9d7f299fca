/*
 * A bottom-sheet list of the bound machines from BindInfoModel.bindInfoList that highlights the
 * one whose number was given and passes a tapped BindInfo to the caller's listener. The adapter is
 * created along with the fragment, so setSelectMachineNo and setOnItemClickListener can be called
 * before the sheet is shown. onViewCreated connects the RecyclerView, and each onStart reloads the
 * list and the selection, so changes to the model appear whenever the sheet is shown again.
 */
package com.norrerix.smartbike.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.DialogFragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.MachineAdapter
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.mvp.model.BindInfoModel

class MachineDialogFragment : BottomSheetDialogFragment() {
    private fun getSources(): List<BindInfo> {
        return BindInfoModel.bindInfoList
    }
    private val adapter = MachineAdapter()
    private var selectMachineNo: String? = null
    fun setSelectMachineNo(selectMachineNo: String?) {
        this.selectMachineNo = selectMachineNo
        // The value is pushed to the adapter at once so a list already on screen updates; before
        // onStart, the stored value is applied again there.
        adapter.selectMachineNo = selectMachineNo
        adapter.notifyDataSetChanged()
    }

    private var onItemClickListener: (BindInfo) -> Unit = {}
    fun setOnItemClickListener(listener: (BindInfo) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyBottomSheetDialog)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clicks are forwarded through the current field rather than a captured listener, so a
        // listener set later still receives them.
        adapter.setOnItemClickListener { onItemClickListener(it) }
        requireView().findViewById<RecyclerView>(R.id.rcv_machine).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.rcv_machine).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcv_machine).addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.also {
            val attr = it.attributes
            // A zero dim amount leaves the screen behind the sheet undimmed.
            attr.dimAmount = 0f
            it.attributes = attr
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            adapter.selectMachineNo = selectMachineNo
            adapter.sources = getSources()
            adapter.notifyDataSetChanged()
        }
    }
}
