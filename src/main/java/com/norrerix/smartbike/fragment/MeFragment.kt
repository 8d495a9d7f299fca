package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norrerix.smartbike.R
import com.norrerix.smartbike.base.BaseFragment

/**
 * "Me" tab. Its layout places MeHeadFragment (avatar and name), BindBikeListFragment (my bikes)
 * and MeFootFragment (about, settings, transactions, logout).
 */
class MeFragment : BaseFragment() {
    companion object {
        fun newInstance(): MeFragment = MeFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_me, container, false)
}
