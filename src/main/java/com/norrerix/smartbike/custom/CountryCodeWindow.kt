/*
 * Popup that lists country codes in a vertical RecyclerView with dividers. The list is reloaded
 * from CountryCodeModel each time the window is shown at a location or as a drop-down. A click
 * callback passed to setOnItemClickListener goes to the adapter and is kept across shows.
 */
package com.norrerix.smartbike.custom

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.CountryCodeListAdapter
import com.norrerix.smartbike.bean.CountryCodeInfo
import com.norrerix.smartbike.mvp.model.CountryCodeModel

/**
 * 国家代码弹框
 */
class CountryCodeWindow(context: Context, w: Int, h: Int) : PopupWindow() {

    /**
     * One adapter lives as long as the window, so the click listener survives between shows.
     */
    private var adapter: CountryCodeListAdapter = CountryCodeListAdapter()//适配器

    init {
        //设置背景为全透明
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent))
        //设置宽高
        width = w
        height = h

        //填充布局
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_country_code, null)

        //配置
        isOutsideTouchable = true
        isFocusable = true
        isClippingEnabled = false

        //设置列表布局管理者
        contentView.findViewById<RecyclerView>(R.id.rcv_country_code).layoutManager =
            LinearLayoutManager(context)

        //设置适配器
        contentView.findViewById<RecyclerView>(R.id.rcv_country_code).adapter = adapter

        //设置分割线
        contentView.findViewById<RecyclerView>(R.id.rcv_country_code).addItemDecoration(
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        //展示时更改数据
        notifyDataSetChange()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        //展示时更改数据
        notifyDataSetChange()
    }

    /**
     * 推送数据
     */
    private fun notifyDataSetChange() {
        // This runs after super has shown the window, so the list is refreshed from the model
        // every time it appears.
        adapter.source = CountryCodeModel.getAllCountryCodeInfo()
        adapter.notifyDataSetChanged()
    }

    /**
     * 设置Item点击事件
     */
    fun setOnItemClickListener(listener: (CountryCodeInfo) -> Unit) {
        adapter.onItemClickListener = listener
    }
}
