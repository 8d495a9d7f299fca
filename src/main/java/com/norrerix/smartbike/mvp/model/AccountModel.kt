/*
 * Holds the signed-in account. The token, account name and user id persist through LocalLoader,
 * and accountHelper is built from the stored account and user id when the object is first used.
 * login and getUser both pass a fetched user to onGetUser, which replaces accountHelper only when
 * the user id or account name has changed, then copies the user data onto it. login also stores
 * the token and account name, emits LOGIN and ACCOUNT_UPDATE and binds push. logout unbinds push,
 * clears the stored values and emits LOGOUT and ACCOUNT_UPDATE.
 */
package com.norrerix.smartbike.mvp.model

import com.lsxiao.apollo.core.Apollo
import com.norrerix.smartbike.Glob
import com.norrerix.smartbike.bean.User
import com.norrerix.smartbike.config.Constant
import com.norrerix.smartbike.network.RetrofitClient
import com.norrerix.smartbike.utils.AccountHelper
import com.norrerix.smartbike.utils.LocalLoader
import com.norrerix.smartbike.utils.RxUtil

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object AccountModel {
    var token: String? by LocalLoader(Constant.SpKey.TOKEN, String::class.java)
    private var account by LocalLoader(Constant.SpKey.ACCOUNT, String::class.java)
    private var userId by LocalLoader("USER_ID", String::class.java)
    /**
     * This is null when no account name is stored.
     */
    var accountHelper = account?.run { AccountHelper.newAccountHelper(this, userId) }

    /**
     * The login state depends only on the stored token, not on accountHelper.
     */
    val isLogin: Boolean
        get() = token != null

    fun getAuthCode(phone: String): Observable<String> {
        return RxUtil.requestNetwork(RetrofitClient.client.getAuthCode("2", phone))
                .compose(RxUtil.applySchedulers())
    }

    fun login(phone: String?, countryCode: String?, mail: String?, password: String?, auth: String?,
              loginType: Int): Observable<User> {

        return RxUtil.requestNetwork(RetrofitClient.client.signIn("2", phone, countryCode, mail, password, auth, loginType))
                .compose(RxUtil.applySchedulers())
                .doOnNext { user ->
                    token = user.token
                    // The two phone login types store the phone as the account name, and every
                    // other type stores the mail.
                    account = if (loginType == Constant.LoginType.PHONE_AUTH_CODE || loginType == Constant.LoginType.PHONE_PASSWORD) {
                        phone
                    } else {
                        mail
                    }
                    // account is read back through its delegate here, so it holds the value stored
                    // just above.
                    onGetUser(user, account)
                    Apollo.emit(Constant.Event.LOGIN)
                    Apollo.emit(Constant.Event.ACCOUNT_UPDATE)
                    PushModel.bindPush()
                }
    }

    fun getUser(): Observable<User> {
        return RxUtil.requestNetwork(RetrofitClient.client.getUser(token))
                .compose(RxUtil.applySchedulers())
                .doOnNext { user ->
                    onGetUser(user, accountHelper?.account)
                    Apollo.emit(Constant.Event.ACCOUNT_UPDATE)
                }
    }

    fun updateUser(nickName: String?, profile: File?): Observable<Unit> {
        //文本请求体
        val tokenBody = Glob.token?.run { RequestBody.create(MediaType.parse("text/plain"), this) }
        val nickNameBody = nickName?.run { RequestBody.create(MediaType.parse("text/plain"), this) }
        //源文件
        val profileBody = profile
                ?.run { RequestBody.create(MediaType.parse(MultipartBody.FORM.toString()), this) }

        //封装为multipart格式的文件对象
        val filePart = profileBody?.run { MultipartBody.Part.createFormData("profile", profile?.name, profileBody) }

        return RxUtil.requestNetwork(RetrofitClient.client.updateUser(tokenBody, nickNameBody, filePart))
                .doOnComplete {
                    // After a successful update, this refreshes the user so that accountHelper and
                    // ACCOUNT_UPDATE listeners see the new data. Errors from this refresh are
                    // ignored.
                    getUser().subscribeBy(onError = {})
                }
                .compose(RxUtil.applySchedulers())
    }

    private fun onGetUser(user: User, account: String?) {
        // The new id is stored first, so the check below compares it with the id held by the
        // current helper.
        this.userId = user.userId
        // For the same user, the helper is kept unless the account name changed. For a different
        // user, it is always replaced. A null account name leaves accountHelper null in both
        // branches.
        if (this.userId == AccountModel.accountHelper?.userId) {
            if (account != AccountModel.accountHelper?.account) {
                AccountModel.accountHelper = account?.run { AccountHelper.newAccountHelper(this, this@AccountModel.userId) }
            }
        } else {
            AccountModel.accountHelper = account?.run { AccountHelper.newAccountHelper(this, this@AccountModel.userId) }
        }
        AccountModel.accountHelper?.run {
            this.userImageId = user.userImageId
            this.user = user
        }
    }

    fun logout() {
        PushModel.unbindPush()
        token = null
        userId = null
        account = null
        accountHelper = null
        Apollo.emit(Constant.Event.LOGOUT)
        Apollo.emit(Constant.Event.ACCOUNT_UPDATE)
    }
}
