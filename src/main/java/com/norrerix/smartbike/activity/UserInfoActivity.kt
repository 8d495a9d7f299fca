/*
 * Lets the user set a profile photo and nickname, then submits them through a lifecycle-bound
 * presenter. On start it loads the current user to fill in the photo and nickname. Tapping the
 * photo opens a single-image picker, and its result comes back through onActivityResult as a local
 * path. Submitting checks that a photo exists, either picked now or already set on the user, and
 * that the nickname is not empty. It then sends the nickname, with a file only when a new photo
 * was picked. The createIntent flags decide whether back and skip are allowed, and a successful
 * update finishes with RESULT_OK.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.R
import com.norrerix.smartbike.bean.User
import com.norrerix.smartbike.mvp.contract.UserInfoContract
import com.norrerix.smartbike.mvp.model.ImageModel
import com.norrerix.smartbike.mvp.presenter.UserInfoPresenter
import com.norrerix.smartbike.utils.StatusBarUtil
import com.norrerix.smartbike.utils.bindExtra

import java.io.File

import kotlinx.android.synthetic.main.activity_user_info.*

import org.jetbrains.anko.intentFor

class UserInfoActivity : BaseActivity(),UserInfoContract.View {
    companion object {
        private const val EXTRA_CAN_BACK = "EXTRA_CAN_BACK"
        private const val EXTRA_CAN_SKIP = "EXTRA_CAN_SKIP"
        /**
         * Request code shared by selectImage and onActivityResult; results with any other code are
         * ignored here.
         */
        private const val REQUEST_IMAGE = 1

        fun createIntent(context: Context, canBack: Boolean, canSkip: Boolean): Intent {
            return context.intentFor<UserInfoActivity>(EXTRA_CAN_BACK to canBack, EXTRA_CAN_SKIP to canSkip)
        }
    }

    /**
     * Path of the photo picked on this screen; null means no new photo has been chosen.
     */
    private var imagePath: String? = null

    private val presenter = UserInfoPresenter(this)

    private val canBack:Boolean by bindExtra(EXTRA_CAN_BACK)
    private val canSkip:Boolean by bindExtra(EXTRA_CAN_SKIP)

    /**
     * Starts as the account helper's cached user, which may be null, and is replaced once
     * getUserInfo succeeds; check reads its userImageId.
     */
    private var user:User? = Glob.accountHelper?.user

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_info)
        StatusBarUtil.setStatusBarColor(this,resources.getColor(R.color.colorSecondaryBackground))
        // Luminance runs from 0 to 1; above 0.5 the background counts as light, so the light
        // status bar style is applied.
        if (ColorUtils.calculateLuminance(resources.getColor(R.color.colorSecondaryBackground))>0.5){
            StatusBarUtil.lightStatusBar(this)
        }

        lifecycle.addObserver(presenter)

        image_profile_photo.setOnClickListener {
            selectImage()
        }

        btn_submit.setOnClickListener {
            onSubmitClick()
        }

        text_skip.setOnClickListener{
            finish()
        }
        text_skip.visibility = if (canSkip) View.VISIBLE else View.GONE

        getUserInfo()
    }

    override fun onBackPressed() {
        // When the launch flag is false, the back press is swallowed, and the screen can only be
        // left by skipping or by submitting successfully.
        if (canBack) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the picker's cache directory only when the screen is destroyed, so a picked file
        // is still present while the screen is alive.
        PictureFileUtils.deleteCacheDirFile(applicationContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            val images = PictureSelector.obtainMultipleResult(data)
            // Any result count other than exactly one is ignored, which leaves the previous choice
            // in place.
            if (images.size == 1) {
                val image = images[0]
                // The compressed copy is preferred when the picker produced one, because
                // compress(true) is requested in selectImage.
                onImageSelected(if (image.isCompressed) {image.compressPath} else {image.path})
            }
        }
    }

    private fun onImageSelected(path: String) {
        imagePath = path
        Glide.with(this).load(path).into(image_profile_photo)
    }

    private fun selectImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .compress(true)
                .synOrAsy(true)
                .minimumCompressSize(100)
                .forResult(REQUEST_IMAGE)
    }

    private fun getUserInfo() {
        loadingDialogHelper.show(false)
        presenter.getUserInfo()
    }

    override fun onGetUserInfoSuccess(user: User) {
        loadingDialogHelper.dismiss()

        this.user = user
        val userImageUrl = ImageModel.getUserImageUrl(user.userImageId)
        if (userImageUrl != null) {
            Glide.with(this).load(userImageUrl).into(image_profile_photo)
        }
        edit_nickname.setText(user.name)
    }

    private fun onSubmitClick() {
        // Copied into a local value so the nullable field cannot change between the check and the
        // update call.
        val imagePath = imagePath
        val nickname = edit_nickname.text.toString()

        if (!check(imagePath,nickname)) {return}

        updateUserInfo(imagePath,nickname)
    }

    private fun check(imagePath: String?, nickname: String): Boolean {
        // A photo is required only when none was picked now and the current user has no image id;
        // a null user counts as having none.
        if (imagePath == null && user?.userImageId == null) {
            Toast.makeText(this, R.string.select_profile_photo_hint, Toast.LENGTH_SHORT).show()
            return false
        }

        // Only an empty string is rejected, so a nickname made only of spaces passes.
        if (nickname.isEmpty()) {
            Toast.makeText(this, R.string.nickname_nonnull, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    private fun updateUserInfo(imagePath: String?, nickname: String) {
        loadingDialogHelper.show(false)
        // The file is null when no photo was picked on this screen, which check allows only if the
        // user already has an image id.
        presenter.updateUserInfo(nickname, if (imagePath != null) {File(imagePath)} else {null})
    }

    override fun onUpdateUserInfoSuccess() {
        // Reuses showErrMsg to dismiss the loading dialog and show the success text before
        // finishing.
        showErrMsg(getString(R.string.submit_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
