package com.norrerix.smartbike.dialog

import android.support.v4.app.Fragment
import android.view.View

/**
 * The view made by onCreateView; throws while there is none.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
