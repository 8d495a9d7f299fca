/*
 * Base screen for viewing and replacing one image, where subclasses supply the title and the
 * presenter that does the actual loading and uploading. On create, the presenter is registered as
 * a lifecycle observer, the toolbar and modify button are wired, and the current image is
 * requested behind a loading dialog. Tapping modify opens the gallery picker, and the single
 * chosen file's path goes to presenter.setImage. A successful upload triggers a fresh getImage, so
 * the display reflects the stored image. Each presenter callback dismisses the dialog its request
 * opened.
 */
package com.norrerix.smartbike.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.norrerix.inventorycar.base.BaseActivity
import com.norrerix.smartbike.R
import com.norrerix.smartbike.mvp.contract.ImageContract
import org.jetbrains.anko.sdk25.coroutines.onClick

abstract class AbsImageActivity : BaseActivity(), ImageContract.View {
    /**
     * Links forResult in selectImage to the check in onActivityResult; other request codes are
     * ignored.
     */
    private val REQUEST_CODE_CHOOSE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        // presenter must already work before initView() runs.
        lifecycle.addObserver(presenter)

        initView()
        getImage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            // The picker is limited to one image, so an empty or multi-item result is dropped
            // without uploading.
            if (selectList.size != 1) {
                return
            }
            val localMedia = selectList[0]
            // compress(true) is set in selectImage, so the compressed copy is preferred when the
            // picker produced one.
            val path = if (localMedia.isCompressed) {
                localMedia.compressPath
            } else {
                localMedia.path
            }

            modifyImage(path)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes files the picker cached, such as compressed copies, once the screen is gone.
        PictureFileUtils.deleteCacheDirFile(applicationContext)
    }

    override fun showErrMsg(message: String) {
        loadingDialogHelper.dismiss()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onGetImageSuccess(imageUrl: String?) {
        loadingDialogHelper.dismiss()
        // A null URL keeps the empty placeholder visible; the dialog is already closed either way.
        imageUrl ?: return

        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        Glide.with(this)
                .load(imageUrl)
                .into(findViewById<ImageView>(R.id.iv_image))
    }

    override fun onSetImageSuccess() {
        loadingDialogHelper.dismiss()

        // Reloads through the presenter instead of showing the local file, so the screen shows
        // what the presenter returns.
        getImage()
    }

    /**
     * Read during super.onCreate, before a subclass's own onCreate body runs, so it must be ready
     * at construction.
     */
    protected abstract val pageTitle: String

    /**
     * Also used in super.onCreate, so it must exist at construction, not be assigned later in a
     * subclass's onCreate.
     */
    protected abstract val presenter: ImageContract.Presenter

    private fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = pageTitle
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.icon_back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<Button>(R.id.btn_modify).onClick {
            selectImage()
        }
    }

    private fun getImage() {
        loadingDialogHelper.show(false)
        presenter.getImage()
    }

    private fun modifyImage(path: String) {
        loadingDialogHelper.show(getString(R.string.uploading_image), "", false)
        presenter.setImage(path)
    }

    private fun selectImage() {
        // Opens the gallery for exactly one image, with camera capture and compression enabled.
        // The result arrives in onActivityResult under REQUEST_CODE_CHOOSE.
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
                .forResult(REQUEST_CODE_CHOOSE)
    }
}
