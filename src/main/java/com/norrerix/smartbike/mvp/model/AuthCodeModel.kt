/*
 * Sends phone and email verification codes and records, per target and code type, the
 * SystemClock.elapsedRealtime moment at which each send completed. Phone and email entries share
 * one map, under keys of different shapes. The getters read those moments, returning 0 when none
 * is stored. The clean functions delete them.
 */
package com.norrerix.smartbike.mvp.model

import android.os.SystemClock

import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable

object AuthCodeModel {
    /**
     * A phone key starts with a Pair and an email key starts with a String, so entries of the two
     * kinds can never be equal.
     */
    private val sendTime = mutableMapOf<Any, Long>()
    const val SEND_AUTH_COUNTDOWN = 60L
    fun getPhoneAuthCodeSendTime(phone: String, countryCode: String, type: Int): Long {
        // Returns 0 if no send has completed for this target and type, or if the entry was
        // cleaned.
        return sendTime[Pair(Pair(countryCode, phone), type)] ?: 0
    }

    fun getEmailAuthCodeSendTime(email: String, type: Int): Long {
        return sendTime[Pair(email, type)] ?: 0
    }

    fun cleanPhoneAuthCodeSendTime(phone: String, countryCode: String, type: Int) {
        sendTime.remove(Pair(Pair(countryCode, phone), type))
    }

    fun cleanEmailAuthCodeSendTime(email: String, type: Int) {
        sendTime.remove(Pair(email, type))
    }

    fun sendPhoneAuthCode(phone: String, countryCode: String, type: Int): Observable<Unit> {
        return RxUtil.requestNetwork(
            RetrofitClient.client.sendPhoneAuthCode(phone, countryCode, type, "2"))
            .compose(RxUtil.applySchedulers())
            .doOnComplete {
                // This runs only on completion, so a failed request leaves the previous timestamp
                // untouched. elapsedRealtime keeps counting through wall-clock changes.
                sendTime[Pair(Pair(countryCode, phone), type)] = SystemClock.elapsedRealtime()
            }
    }

    fun sendEmailAuthCode(mail: String, type: Int): Observable<Unit> {
        return RxUtil.requestNetwork(
            RetrofitClient.client.sendEmailAuthCode(mail, type, "2"))
            .compose(RxUtil.applySchedulers())
            .doOnComplete {
                sendTime[Pair(mail, type)] = SystemClock.elapsedRealtime()

            }
    }
}
