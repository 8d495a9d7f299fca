/*
 * Describes one pager page: its fragment, an optional tab title and an optional setup callback.
 */
package com.norrerix.maintenance.viewpager

import android.support.v4.app.Fragment

data class FragmentInfo(val fragment: Fragment,
                        val title: String? = null,
                        val init: ((Fragment) -> Unit)? = null)
