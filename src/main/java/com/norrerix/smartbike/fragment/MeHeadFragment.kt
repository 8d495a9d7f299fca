/*
 * Shows the top of the profile screen: the signed-in user's name and avatar, padded down by the
 * status bar height. When Glob reports a login, the header is filled at once from the account data
 * held in Glob, and then the presenter's updateAccountInfo is called. updateAccountInfo is also
 * marked to receive the ACCOUNT_UPDATE event and redraws from the same data. Presenter errors
 * arrive through showErrMsg as a short toast.
 */
package com.norrerix.smartbike.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lsxiao.apollo.core.annotations.Receive
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.activity.UserInfoActivity
import com.norrerix.smartbike.base.BaseFragment
import com.norrerix.smartbike.mvp.contract.MeHeadContract
import com.norrerix.smartbike.mvp.presenter.MeHeadPresenter
import com.norrerix.smartbike.utils.StatusBarUtil

import de.hdodenhof.circleimageview.CircleImageView

class MeHeadFragment: BaseFragment(), MeHeadContract.View {

    private val presenter = MeHeadPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me_head, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<CircleImageView>(R.id.iv_user_image).setOnClickListener {
            startActivity(UserInfoActivity.createIntent(it.context, true, false))
        }
        if(Glob.isLogin){
            updateAccountInfo()
            presenter.updateAccountInfo()
        }
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(resources)
        // The top padding keeps the header content below the status bar, and the height is
        // converted to Int for setPadding.
        view.setPadding(0, statusBarHeight.toInt(), 0, 0)
    }

    @Receive("ACCOUNT_UPDATE")
    fun updateAccountInfo(){
        val name = requireView().findViewById<TextView>(R.id.text_account)
        val accountInfo = Glob.accountHelper
        // Falls back to the account string when there is no user name, so a null user shows the
        // account instead.
        name.text = accountInfo?.user?.name ?: Glob.accountHelper?.account
        val userImageUrl = presenter.getUserImageUrl(Glob.accountHelper?.userImageId)
        // With no image URL the default avatar is set directly. Otherwise Glide keeps the current
        // drawable as a placeholder while it loads, and shows the default avatar only if loading
        // fails.
        if (userImageUrl == null) {
            requireView().findViewById<CircleImageView>(R.id.iv_user_image).setImageResource(R.drawable.icon_personal_headview)
        } else {
            Glide.with(this).load(userImageUrl)
                .apply(RequestOptions().error(R.drawable.icon_personal_headview)
                    .placeholder(requireView().findViewById<CircleImageView>(R.id.iv_user_image).drawable))
                .into(requireView().findViewById<CircleImageView>(R.id.iv_user_image))
        }
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper?.dismiss()
        activity?.let {
            Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
        }
    }
}
