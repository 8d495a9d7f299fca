/*
 * Holds one selected value; assigning a different value calls onUnselected with the old one, then
 * onSelected with the new, either possibly null.
 */
package com.norrerix.maintanenceplus.utils

class Selector<T>(private val onSelected: (T?) -> Unit, private val onUnselected: (T?) -> Unit) {

	var selected: T? = null
		set(value) {
			val lastSelected = field
			if (lastSelected == value)
				return
			field = value
			onUnselected(lastSelected)
			onSelected(value)
		}
}
