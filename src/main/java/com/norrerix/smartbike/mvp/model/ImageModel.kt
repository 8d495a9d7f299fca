/*
 * Builds authenticated image URLs, uploads user and bike images, and fetches and caches a
 * per-machine splash image. Each URL joins the base URL with an image id and the current
 * Glob.token. The base URL is read from the "smartbike.base.url" system property on every call,
 * with a built-in default. Uploads and list fetches wrap Retrofit calls in RxUtil.requestNetwork
 * and RxUtil.applySchedulers. The splash path runs getSplashImageUrl on the io scheduler,
 * downloads the image through Glide, and stores it where getSplashImageFile points.
 */
package com.norrerix.smartbike.mvp.model

import com.bumptech.glide.Glide
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.ContextUtil
import com.norrerix.smartbike.utils.RxUtil
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object ImageModel {

    /**
     * Returns null when imageId is null or empty, or when no token is held. Otherwise id "a1"
     * yields base + "user/getProfiles.do?imageId=a1&token=" + token.
     */
    fun getUserImageUrl(imageId: String?): String? {
        return imageId?.takeIf { it.isNotEmpty() }?.let { id ->
            Glob.token?.let { token ->
                "${System.getProperty("smartbike.base.url", "http://bike-api.example/")}user/getProfiles.do?imageId=$id&token=$token"
            }
        }
    }

    /**
     * Follows the same null rules as getUserImageUrl, and a null machineNo also yields null.
     */
    fun getBikeImageUrl(machineNo: String?, imageId: String?): String? {
        return imageId?.takeIf { it.isNotEmpty() }?.let { id ->
            machineNo?.let { machine ->
                Glob.token?.let { token ->
                    "${System.getProperty("smartbike.base.url", "http://bike-api.example/")}machineImage/getImage.do?imageId=$id&machineNo=$machine&token=$token"
                }
            }
        }
    }

    fun setUserImage(image: File): Observable<Unit> {
        // The token travels as a text/plain part, and the image as a form-data part named
        // "profile" carrying the file's own name.
        val token = RequestBody.create(MediaType.parse("text/plain"), Glob.token)
        val file = RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), image)
        val multipartBody = MultipartBody.Part.createFormData("profile", image.name, file)
        return RxUtil.requestNetwork(RetrofitClient.client.updateUser(token, null, multipartBody))
            .compose(RxUtil.applySchedulers())
    }

    /**
     * Matches setUserImage, but adds machineNo as a text part and calls setBikeImage.
     */
    fun setBikeImage(machineNo: String?, image: File): Observable<Unit> {
        val token = RequestBody.create(MediaType.parse("text/plain"), Glob.token)
        val machine = RequestBody.create(MediaType.parse("text/plain"), machineNo)
        val file = RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), image)
        val multipartBody = MultipartBody.Part.createFormData("profile", image.name, file)
        return RxUtil.requestNetwork(
            RetrofitClient.client.setBikeImage(
                token,
                machine,
                multipartBody
            )
        )
            .compose(RxUtil.applySchedulers())
    }

    /**
     * Maps each returned item's imageIds to a content URL, so an empty list maps to an empty list.
     */
    fun getWheelImageUrl(machineNo: String?): Observable<List<String>> {
        return RxUtil.requestNetwork(RetrofitClient.client.getWheelImage(Glob.token, machineNo))
            .map { images -> images.map { "${System.getProperty("smartbike.base.url", "http://bike-api.example/")}image/getImageContent.do?imageId=${it.imageIds}" } }
            .compose(RxUtil.applySchedulers())
    }

    /**
     * Only subscribeOn is applied, so later operators in downloadSplashImage also run on an io
     * thread.
     */
    private fun getSplashImageUrl(machineNo: String?): Observable<String> {
        return RxUtil.requestNetwork(RetrofitClient.client.getSplashImage(Glob.token, machineNo))
            .map { "${System.getProperty("smartbike.base.url", "http://bike-api.example/")}image/getImageContent.do?imageId=${it.imageIds}" }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Names the file "SplashImage-<machineNo>.png" in Constant.DIR.IMAGE, so each machine gets its
     * own file.
     */
    fun getSplashImageFile(machineNo: String): File {
        return File(Constant.DIR.IMAGE, "SplashImage-$machineNo.png")
    }

    /**
     * The subscription is not kept, and errors are only printed.
     */
    fun downloadSplashImage(machineNo: String) {
        getSplashImageUrl(machineNo)
            .map {
                // Copy the Glide cache file to a temp file, then move it into place
                Glide.with(ContextUtil.getContext()).download(it).submit().get().apply {
                    // submit().get() blocks until Glide has the file, which is acceptable only
                    // because this map runs on the io thread. The final name appears only through
                    // the rename.
                    copyTo(getTempSplashImageFile(machineNo), overwrite = true)
                        .renameTo(getSplashImageFile(machineNo))
                }
            }
            .subscribeBy(
                onError = { it.printStackTrace() }
            )
    }


    /**
     * Lives in the same directory as the final file and differs only by extension.
     */
    private fun getTempSplashImageFile(machineNo: String?): File {
        return File(Constant.DIR.IMAGE, "SplashImage-$machineNo.temp")
    }

}
