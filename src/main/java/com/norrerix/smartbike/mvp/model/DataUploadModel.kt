/*
 * Uploads a raw device packet. The bytes are Base64 encoded without line wraps and signed with an
 * uppercase MD5 over the machine number, a fixed head, the encoded text and the current time. They
 * are then sent with the global token through Retrofit on RxUtil's schedulers.
 */
package com.norrerix.smartbike.mvp.model

import android.util.Base64

import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.DeviceUploadData
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.EncryptUtils
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

import java.nio.charset.Charset

object DataUploadModel {

    private val charset = Charset.forName("ascii")

    private const val SIGN_HEAD = "TBIT"
    private const val SIGN_DATA_FORMAT = "%s%s%s%d"
    private const val PKG_SPLIT_STR = ","

    private fun calSign(pkgs: String, ts: Long, mno: String): String {
        // For machine number M1, pkgs AB and ts 1000, the signed text is M1TBITAB1000, taken as
        // ASCII bytes.
        val data = String.format(SIGN_DATA_FORMAT, mno, SIGN_HEAD, pkgs, ts).toByteArray(charset)
        return EncryptUtils.encryptMD5ToString(data).toUpperCase()
    }

    fun dataUpload(deviceUploadData: DeviceUploadData): Observable<Unit> {
        // Null data becomes an empty array and a null machine number becomes an empty string, so
        // the request is still built.
        val pkgs = Base64.encodeToString(deviceUploadData.data ?: ByteArray(0), Base64.NO_WRAP)
        val machineNO = deviceUploadData.machineNO ?: ""
        val ts = System.currentTimeMillis()
        val sign = calSign(pkgs, ts, machineNO)
        return RxUtil.requestNetwork(RetrofitClient.client.dataUpload(Glob.token, machineNO, pkgs, deviceUploadData.lat, deviceUploadData.lon, deviceUploadData.mapType, sign, ts))
                .compose(RxUtil.applySchedulers())
    }

}
