/*
 * Keeps a RadioGroup and a ViewPager on the same position in both directions: checking a button
 * moves the pager, and selecting a page checks the matching button, with two maps translating
 * between button ids and page indices.
 */
package com.norrerix.smartbike.utils

import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

class RadioGroupIndicator(private val radioGroup: RadioGroup): ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private var viewPager: ViewPager?=null

    /**
     * Only RadioButtons visible at construction get indices, in child order: children [A,
     * TextView, B gone, C] give A=0 and C=1.
     */
    private val id2Index = mutableMapOf<Int, Int>()
    private val index2Id = mutableMapOf<Int, Int>()

    init {
        initIdIndexMap(radioGroup)
        radioGroup.setOnCheckedChangeListener(this)
    }

    private fun initIdIndexMap(radioGroup: RadioGroup) {
        var index = 0
        for (i in 0..radioGroup.childCount - 1) {
            val child = radioGroup.getChildAt(i)
            if (child.visibility != View.VISIBLE) continue
            if (child is RadioButton) {
                id2Index[child.id] = index
                index2Id[index] = child.id
                index++
            }
        }
    }

    fun setViewPager(view: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager=view
        view.addOnPageChangeListener(this)
        setCurrentItem(view.currentItem)
    }

    private fun setCurrentItem(item: Int) {
        val curButtonId=getIdByIndex(item)?:return
        // Returning when the button is already checked stops the pager's own page change from
        // checking it again, which ends the round trip.
        if(radioGroup.checkedRadioButtonId==curButtonId) return
        radioGroup.check(curButtonId)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Ids not in the map are ignored, and the pager jumps to the page without smooth
        // scrolling.
        val viewPagerIndex=getIndexById(checkedId)?:return
        viewPager?.setCurrentItem(viewPagerIndex,false)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        setCurrentItem(position)
    }

    private fun getIdByIndex(index:Int): Int? {
        return index2Id[index]
    }

    private fun getIndexById(id:Int): Int? {
        return id2Index[id]
    }
}
