/*
 * Shows a mileage leaderboard. The first three entries go into fixed header views and the rest
 * into a RecyclerView. The presenter is registered as a lifecycle observer, and each request shows
 * a loading dialog. The reply comes back through onGetMileLeaderBoardSuccess or showErrMsg, and
 * both dismiss that dialog.
 */
package com.norrerix.smartbike.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.adapter.LeaderBoardAdapter
import com.norrerix.smartbike.bean.LeaderBoard
import com.norrerix.smartbike.bean.LeaderBoardInfo
import com.norrerix.smartbike.mvp.contract.LeaderBoardContract
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.mvp.presenter.LeaderBoardPresenter

import kotlinx.android.synthetic.main.activity_leader_board.*

import org.jetbrains.anko.toast

class LeaderBoardActivity : BaseActivity(), LeaderBoardContract.View {

	private val presenter = LeaderBoardPresenter(this)

	private val adapter = LeaderBoardAdapter()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_leader_board)

		toolbar_title.text = getString(R.string.leader_board)
		toolbar.setNavigationIcon(R.drawable.icon_back)
		toolbar.setNavigationOnClickListener {
			finish()
		}

		rcv_leader_board.layoutManager = LinearLayoutManager(this)
		rcv_leader_board.adapter = adapter

		lifecycle.addObserver(presenter)

		getMileLeaderBoard()
	}

	/**
	 * Passing false skips the dialog. Both result callbacks call dismiss either way.
	 */
	private fun getMileLeaderBoard(showLoading: Boolean = true) {
		if (showLoading)
			loadingDialogHelper.show()
		presenter.getMileLeaderBoard()
	}

	override fun onGetMileLeaderBoardSuccess(leaderBoard: LeaderBoard) {
		loadingDialogHelper.dismiss()
		val leaderBoardInfos = leaderBoard.infoList
		// getOrNull means a list shorter than three leaves the missing header slots showing
		// null_value, not throwing.
		val no1LeaderBoardInfo = leaderBoardInfos.getOrNull(0)
		image_no1_profile_photo.loadHeadPortrait(no1LeaderBoardInfo)
		text_no1_name.text = no1LeaderBoardInfo?.getName() ?: getString(R.string.null_value)
		text_no1_ride_mileage.text = no1LeaderBoardInfo?.let {
			getString(R.string.mileage_with_unit, it.mile)
		} ?: getString(R.string.null_value)
		val no2LeaderBoardInfo = leaderBoardInfos.getOrNull(1)
		image_no2_profile_photo.loadHeadPortrait(no2LeaderBoardInfo)
		text_no2_name.text = no2LeaderBoardInfo?.getName() ?: getString(R.string.null_value)
		text_no2_ride_mileage.text = no2LeaderBoardInfo?.let {
			getString(R.string.mileage_with_unit, it.mile)
		} ?: getString(R.string.null_value)
		val no3LeaderBoardInfo = leaderBoardInfos.getOrNull(2)
		image_no3_profile_photo.loadHeadPortrait(no3LeaderBoardInfo)
		text_no3_name.text = no3LeaderBoardInfo?.getName() ?: getString(R.string.null_value)
		text_no3_ride_mileage.text = no3LeaderBoardInfo?.let {
			getString(R.string.mileage_with_unit, it.mile)
		} ?: getString(R.string.null_value)
		// A null rank means the user is not on the board, so not_listed is shown instead.
		text_my_rank.text = leaderBoard.myRank?.let {
			getString(R.string.no_with_title, it)
		} ?: getString(R.string.not_listed)
		// The top three are shown in the header, the list holds the rest
		val subList = if (leaderBoardInfos.size > 3) leaderBoardInfos else null
		// For example, with 5 entries the adapter gets indices 3 and 4. With 3 or fewer the null
		// branch gives an empty list, which clears any earlier rows.
		adapter.source = subList?.subList(3, leaderBoardInfos.size) ?: emptyList()
		adapter.notifyDataSetChanged()
	}

	/**
	 * Falls back from showName to email, then to the phone number. For example, countryCode "44"
	 * with phone "123" gives "+44 123", and both null gives an empty string.
	 */
	private fun LeaderBoardInfo.getName(): String {
		return if (!showName.isNullOrEmpty()) {
			showName!!
		} else if (!email.isNullOrEmpty()) {
			email!!
		} else {
			"${if (countryCode == null) "" else "+$countryCode "}${phone ?: ""}"
		}
	}

	private fun ImageView.loadHeadPortrait(leaderBoardInfo: LeaderBoardInfo?) {
		// If no URL comes back, nothing is loaded and the view keeps its current image.
		ImageModel.getUserImageUrl(leaderBoardInfo?.imageId)?.let {
			Glide.with(this@LeaderBoardActivity)
				.load(it)
				.apply(RequestOptions().error(R.drawable.icon_personal_headview).placeholder(drawable))
				.into(this)
		}
	}

	override fun showErrMsg(message: String) {
		loadingDialogHelper.dismiss()
		toast(message)
	}
}
