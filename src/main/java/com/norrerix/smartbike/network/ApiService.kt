/*
 * Declares the Retrofit contract for the bike app's backend. Each method maps to one relative
 * endpoint under BASE_URL, sends its arguments as form fields or multipart parts, and returns an
 * RxJava Observable. All but two methods wrap their result in UResponse, and paged lists nest a
 * PageResponse inside it; the two XML version lookups return their body type directly. Most calls
 * take a token first, and vehicle calls add a machineNo. No request goes out until a caller
 * subscribes, and each new subscription sends the request again.
 */
package com.norrerix.smartbike.network

import com.norrerix.smartbike.bean.AccountFlags
import com.norrerix.smartbike.bean.AlarmMsg
import com.norrerix.smartbike.bean.Attribute
import com.norrerix.smartbike.bean.BatteryPlanInfo
import com.norrerix.smartbike.bean.BatteryScope
import com.norrerix.smartbike.bean.BindInfo
import com.norrerix.smartbike.bean.CommandRes
import com.norrerix.smartbike.bean.CountryCodeInfo
import com.norrerix.smartbike.bean.ImageInfo
import com.norrerix.smartbike.bean.LeaderBoard
import com.norrerix.smartbike.bean.LeaderBoardInfo
import com.norrerix.smartbike.bean.MachineFunction
import com.norrerix.smartbike.bean.MessageCount
import com.norrerix.smartbike.bean.MessageResult
import com.norrerix.smartbike.bean.Policy
import com.norrerix.smartbike.bean.RideRecordResult
import com.norrerix.smartbike.bean.RideStatistics
import com.norrerix.smartbike.bean.ServiceOutlet
import com.norrerix.smartbike.bean.SimInfo
import com.norrerix.smartbike.bean.SimPackage
import com.norrerix.smartbike.bean.SimPayRecord
import com.norrerix.smartbike.bean.SwitchStatus
import com.norrerix.smartbike.bean.TrackPoint
import com.norrerix.smartbike.bean.TransactionLog
import com.norrerix.smartbike.bean.Update
import com.norrerix.smartbike.bean.UpdateDesc
import com.norrerix.smartbike.bean.User
import com.norrerix.smartbike.bean.UserSwitchStatus
import com.norrerix.smartbike.bean.VehicleDetail
import com.norrerix.smartbike.bean.VehicleState
import com.norrerix.smartbike.bean.VehicleSwitchValue
import com.norrerix.smartbike.network.converter.ResponseConverter
import com.norrerix.smartbike.pay.wxpay.Pay

import io.reactivex.Observable

import kotlin.Unit

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Retrofit builds the implementation at runtime from these annotations. The keys that reach the
 * server are the annotation strings, not the Kotlin parameter names, so renaming a parameter
 * leaves the request unchanged while editing an annotation changes it.
 */
interface ApiService {

    companion object {
        /**
         * Relative paths below resolve against this base. Retrofit requires the base to end with a
         * slash, and a path that began with a slash would drop any path segment of the base.
         */
        const val BASE_URL = "https://api.example/"
        const val LOGIN_PATH = "user/login.do"
    }

    @FormUrlEncoded
    @POST("user/loginT.do")
    fun signIn(@Field("accountId") accountId: String,
               @Field("phone") phone: String?,
               @Field("countryCode") countryCode: String?,
               @Field("mail") mail: String?,
               @Field("password") password: String?,
               @Field("authCode") authCode: String?,
               @Field("loginType") loginType: Int): Observable<UResponse<User>>

    /**
     * This is the only GET apart from the two XML lookups, and it carries no token or parameters.
     */
    @GET("user/getCtryCode.do")
    fun getCountryCode(): Observable<UResponse<List<CountryCodeInfo>>>

    /**
     * This call shares its endpoint with sendPhoneAuthCode. This variant sends only accountId and
     * phone, and it reads the payload as a String.
     */
    @FormUrlEncoded
    @POST("sms/sendAuthCode.do")
    fun getAuthCode(@Field("accountId") accountId: String,
                    @Field("phone") phone: String): Observable<UResponse<String>>

    /**
     * This call uses the same endpoint as getAuthCode but adds code and type, and it discards the
     * payload as Unit. All four arguments are non-null, so each one is always in the form.
     */
    @FormUrlEncoded
    @POST("sms/sendAuthCode.do")
    fun sendPhoneAuthCode(@Field("phone") phone: String,
                          @Field("code") code: String,
                          @Field("type") type: Int,
                          @Field("accountId") accountId: String): Observable<UResponse<Unit>>

    /**
     * Each of the three lookup keys may be null and is then omitted. A caller can therefore query
     * by phone with countryCode, or by mail alone.
     */
    @FormUrlEncoded
    @POST("user/ifPsdExist.do")
    fun getAccountFlags(@Field("phone") phone: String?,
                      @Field("countryCode") countryCode: String?,
                      @Field("mail") mail: String?): Observable<UResponse<AccountFlags>>

    /**
     * The countryCode argument travels under the form key code, not countryCode as in signIn and
     * getAccountFlags. Null arguments, the token included, are dropped from the form.
     */
    @FormUrlEncoded
    @POST("user/setPassword.do")
    fun setPassword(@Field("token") token: String?,
                    @Field("phone") phone: String?,
                    @Field("code") countryCode: String?,
                    @Field("mail") mail: String?,
                    @Field("password") password: String?,
                    @Field("authCode") authCode: String?): Observable<UResponse<Unit>>

    @FormUrlEncoded
    @POST("user/getByUserId.do")
    fun getUser(@Field("token") token: String?): Observable<UResponse<User>>

    @Multipart
    @POST("user/setProfiles.do")
    fun updateUser(@Part("token") token: RequestBody?,
                      @Part("name") name: RequestBody?,
                      @Part imagePart: MultipartBody.Part?): Observable<UResponse<Unit>>

    /**
     * readTime may be null, and it is then left out of the form.
     */
    @FormUrlEncoded
    @POST("machineMsg/getMsgTotal.do")
    fun getMessageCount(@Field("token") token: String?,
                        @Field("readTime") readTime: Long?): Observable<UResponse<MessageCount>>

    /**
     * The list is paged by pageNO and rowCount, and the server sees those keys with this
     * capitalisation. The page comes back as PageResponse<MessageResult> inside UResponse.
     */
    @FormUrlEncoded
    @POST("machineMsg/getMsg.do")
    fun getMessage(@Field("token") token: String?,
                   @Field("machineNo") machineNo: String?,
                   @Field("pageNO") pageNO: Int,
                   @Field("rowCount") rowCount: Int,
                   @Field("mapType") mapType: Int): Observable<UResponse<PageResponse<MessageResult>>>

    /**
     * Only the token is sent, with no message id or time.
     */
    @FormUrlEncoded
    @POST("machineMsg/msgRead.do")
    fun notifyReadMessage(@Field("token") token: String?): Observable<UResponse<Unit>>

    /**
     * This call takes the same token and machineNo fields as getWheelImage. It returns a single
     * ImageInfo, while getWheelImage returns a list.
     */
    @FormUrlEncoded
    @POST("image/getHomeImage.do")
    fun getSplashImage(@Field("token") token: String?,
                 @Field("machineNo") machineNo: String?): Observable<UResponse<ImageInfo>>

    /**
     * This is the only image call without a token. It sends imageId alone and reads the content as
     * a String.
     */
    @FormUrlEncoded
    @POST("image/getImageContent.do")
    fun getImageContent(@Field("imageId") imageId: String): Observable<UResponse<String>>

    @FormUrlEncoded
    @POST("image/getWheelImage.do")
    fun getWheelImage(@Field("token") token: String?,
                      @Field("machineNo") machineNo: String?): Observable<UResponse<List<ImageInfo>>>

    /**
     * machineNo is non-null here and is always sent, unlike the nullable machineNo taken by many
     * other calls.
     */
    @FormUrlEncoded
    @POST("machine/getMachineStatusST.do")
    fun getMachineStatus(@Field("token") token: String?,
                         @Field("machineNo") machineNo: String,
                         @Field("mapType") mapType: Int): Observable<UResponse<VehicleState>>


    /**
     * The parameter values come back as a raw String rather than a typed bean, so parsing is left
     * to the caller.
     */
    @FormUrlEncoded
    @POST("switch/getValueJson.do")
    fun getVehicleParamValue(@Field("token") token: String?,
                        @Field("machineNo") machineNo: String?): Observable<UResponse<String>>

    @FormUrlEncoded
    @POST("switch/getMachineSwitch.do")
    fun getVehicleSwitchValue(@Field("token") token: String?,
                        @Field("machineNo") machineNo: String?): Observable<UResponse<VehicleSwitchValue>>

    /**
     * This call reads the record that setVehicleDetail writes, keyed by the same token and
     * machineNo.
     */
    @FormUrlEncoded
    @POST("details/getDetailes.do")
    fun getVehicleDetail(@Field("token") token: String?,
                         @Field("machineNo") machineNo: String?): Observable<UResponse<VehicleDetail>>

    /**
     * Every field after token is nullable, and a null field is not sent, so a caller can post only
     * part of the details.
     */
    @FormUrlEncoded
    @POST("details/setDetailes.do")
    fun setVehicleDetail(@Field("token") token: String?,
                         @Field("machineNo") machineNo: String?,
                         @Field("simNo") simNo: String?,
                         @Field("simServiceStatus") simServiceStatus: Int?,
                         @Field("carColor") carColor: String?,
                         @Field("carType") carType: Int?,
                         @Field("carBrand") carBrand: String?,
                         @Field("price") price: Double?,
                         @Field("buyTime") buyTime: String?,
                         @Field("managerTime") managerTime: String?): Observable<UResponse<Unit>>

    /**
     * switchType is a String here, while pushSwitch, getSwitchStatus and the user switch calls
     * take an Int. switchValue is always sent.
     */
    @FormUrlEncoded
    @POST("switch/setMachineSwitch.do")
    fun setVehicleSwitchValue(@Field("token") token: String?,
                              @Field("machineNo") machineNo: String?,
                              @Field("switchType") switchType: String,
                              @Field("switchValue") switchValue: Int): Observable<UResponse<Unit>>


    /**
     * createTime may be null and is then left out, while mapType is always sent.
     */
    @FormUrlEncoded
    @POST("alarmMsg/getAlarmMsgST.do")
    fun getAlarmMsg(@Field("token") token: String?,
                    @Field("machineNo") machineNo: String?,
                    @Field("createTime") createTime: Long?,
                    @Field("mapType") mapType: Int): Observable<UResponse<AlarmMsg>>

    @FormUrlEncoded
    @POST("alarmMsg/readAlarmMsg.do")
    fun notifyReadAlarmMsg(@Field("token") token: String?,
                           @Field("msgId") msgId: String?,
                           @Field("machineNo") machineNo: String?): Observable<UResponse<Unit>>

    /**
     * The Kotlin names startTime and endTime go out as startTimeST and endTimeST. Either bound may
     * be null and is then omitted.
     */
    @FormUrlEncoded
    @POST("history/queryST.do")
    fun getHistory(@Field("token") token: String?,
                   @Field("machineNo") machineNo: String?,
                   @Field("startTimeST") startTime: Long?,
                   @Field("endTimeST") endTime: Long?,
                   @Field("mapType") mapType: Int): Observable<UResponse<List<TrackPoint>>>


    /**
     * The lookup is keyed by accountId alone, without a token.
     */
    @FormUrlEncoded
    @POST("attribute/getValue.do")
    fun getAttributes(@Field("accountId") accountId: String): Observable<UResponse<List<Attribute>>>


    /**
     * The Kotlin parameter serNO is sent under the key serialNo.
     */
    @FormUrlEncoded
    @POST("machine/loop.do")
    fun getCommandRes(@Field("token") token: String?,
                              @Field("serialNo") serNO: String): Observable<UResponse<CommandRes>>

    /**
     * Ride records of one machine, a page of days each holding its rides.
     */
    @FormUrlEncoded
    @POST("history/getRideRecordST.do")
    fun getRideRecord(@Field("token") token: String?,
                      @Field("machineNo") machineNo: String?,
                      @Field("pageNO") pageNO: Int,
                      @Field("rowCount") rowCount: Int,
                      @Field("mapType") mapType: Int): Observable<UResponse<PageResponse<RideRecordResult>>>

    /**
     * This call sends the same dateStamp field as getRideStatisticsByDate, but it returns a list
     * of RideStatistics instead of one.
     */
    @FormUrlEncoded
    @POST("history/getRideByTimeST.do")
    fun getRideStatisticsByTime(@Field("token") token: String?,
                        @Field("machineNo") machineNo: String,
                        @Field("dateStamp") dateStamp: Long): Observable<UResponse<List<RideStatistics>>>

    /**
     * This call returns a single RideStatistics for the given dateStamp.
     */
    @FormUrlEncoded
    @POST("history/getRideByDateST.do")
    fun getRideStatisticsByDate(@Field("token") token: String?,
                                 @Field("machineNo") machineNo: String,
                                 @Field("dateStamp") dateStamp: Long): Observable<UResponse<RideStatistics>>

    /**
     * This call takes no date field, only token and machineNo.
     */
    @FormUrlEncoded
    @POST("history/getRideMileageST.do")
    fun getRideStatistics(@Field("token") token: String?,
                                @Field("machineNo") machineNo: String): Observable<UResponse<RideStatistics>>

    /**
     * machineNO goes out under the key mno. lat, lon and mapType are dropped when null, while
     * pkgs, sign and ts are non-null and always sent.
     */
    @FormUrlEncoded
    @POST("ter/dataUpload.do")
    fun dataUpload(@Field("token") token: String?,
                   @Field("mno") machineNO: String?,
                   @Field("pkgs") pkgs: String,
                   @Field("lat") lat: Double?,
                   @Field("lon") lon: Double?,
                   @Field("mapType") mapType: Int?,
                   @Field("sign") sign: String,
                   @Field("ts") ts: Long): Observable<UResponse<Unit>>

    @FormUrlEncoded
    @POST("machine/getBleSecret.do")
    fun getBleSecret(@Field("token") token: String?,
                     @Field("machineNo") machineNo: String): Observable<UResponse<String>>

    /**
     * This is the mail counterpart of sendPhoneAuthCode, on its own endpoint. It sends mail in
     * place of phone and has no code field.
     */
    @FormUrlEncoded
    @POST("sms/sendEmailAuthCode.do")
    fun sendEmailAuthCode(@Field("mail") mail: String,
                          @Field("type") type: Int,
                          @Field("accountId") accountId: String): Observable<UResponse<Unit>>

    /**
     * This call is not wrapped in UResponse. It carries ResponseConverter("xml"), and the body is
     * returned directly as Update; the plain GET sends no parameters.
     */
    @ResponseConverter("xml")
    @GET("version/android/version_xiaomachuxing.xml")
    fun getVersion(): Observable<Update>

    /**
     * This call has the same form as getVersion but yields UpdateDesc.
     */
    @ResponseConverter("xml")
    @GET("version/android/Explain_xiaomachuxing_v1.xml")
    fun upgradeDesc(): Observable<UpdateDesc>

    @FormUrlEncoded
    @POST("insurance/getPolicyMsg.do")
    fun getPolicyByMachineNo(@Field("token") token: String?, @Field("machineNo") machineNo: String?): Observable<UResponse<Policy>>

    /**
     * Several Kotlin names differ from their keys. For example, carModel is sent as carType,
     * dynamoNO as eleMachine, and insuranceValidTime as effetiveDate, spelled that way. All
     * sixteen fields after machineNo are nullable and are omitted when null.
     */
    @FormUrlEncoded
    @POST("insurance/setPolicyMsg.do")
    fun updatePolicyInfo(@Field("token") token: String?,
                         @Field("machineNo") machineNo: String?,
                         @Field("carBrand") carBrand: String?,
                         @Field("carType") carModel: String?,
                         @Field("eleMachine") dynamoNO: String?,
                         @Field("ownerName") name: String?,
                         @Field("ownerIdCard") idCard: String?,
                         @Field("ownerPhone") phone: String?,
                         @Field("carNum") carNO: String?,
                         @Field("frameNum") frameNO: String?,
                         @Field("ownerAddress") masterAddress: String?,
                         @Field("carColor") carColor: String?,
                         @Field("effetiveDate") insuranceValidTime: String?,
                         @Field("expirationDate") insuranceExpireTime: String?,
                         @Field("carAmount") carFee: Double?,
                         @Field("policyAmount") policyFee: Double?,
                         @Field("policyNO") policyNO: String?,
                         @Field("remark") remark: String?): Observable<UResponse<Void>>

    @FormUrlEncoded
    @POST("sim/getSim.do")
    fun getSimInfo(@Field("token") token: String?): Observable<UResponse<List<SimInfo>>>

    /**
     * machineNO is sent under the key machineNo.
     */
    @FormUrlEncoded
    @POST("simFee/getSimFee.do")
    fun getSimPackage(@Field("token") token: String?, @Field("machineNo") machineNO: String?): Observable<UResponse<List<SimPackage>>>

    @FormUrlEncoded
    @POST("simFee/getSimPay.do")
    fun getSimPay(@Field("token") token: String?): Observable<UResponse<List<SimPayRecord>>>


    /**
     * Unlike updateUser, all three parts are non-null, so every upload carries the token, the
     * machineNo and the image.
     */
    @Multipart
    @POST("machineImage/setImage.do")
    fun setBikeImage(@Part("token") token: RequestBody,
                     @Part("machineNo") machineNo: RequestBody,
                     @Part imagePart:MultipartBody.Part): Observable<UResponse<Unit>>

    /**
     * lat and lon are non-null Doubles and are always sent. The address comes back as a String.
     */
    @FormUrlEncoded
    @POST("map/getAdd.do")
    fun getAddress(@Field("token") token: String?,
                        @Field("lat") lat: Double,
                        @Field("lon") lon: Double,
                        @Field("mapType") mapType: Int): Observable<UResponse<String>>

    /**
     * Coordinates go under la and lo, not lat and lon as in getAddress. fromMapType and toMapType
     * are both sent, and distance is dropped when null.
     */
    @FormUrlEncoded
    @POST("net/getNetList.do")
    fun getServiceOutlets(@Field("token") token: String?,
                          @Field("machineNo") machineNo: String?,
                          @Field("la") la: Double,
                          @Field("lo") lo: Double,
                          @Field("fromMapType") fromMapType: Int,
                          @Field("toMapType") toMapType: Int,
                          @Field("distance") distance: Int?): Observable<UResponse<List<ServiceOutlet>>>

    /**
     * This call has the same fields as getServiceOutlets plus name. Here la, lo and name are
     * nullable too, so a search may leave out the position or the name.
     */
    @FormUrlEncoded
    @POST("net/getByName.do")
    fun searchServiceOutlets(@Field("token") token: String?,
                          @Field("machineNo") machineNo: String?,
                          @Field("la") la: Double?,
                          @Field("lo") lo: Double?,
                          @Field("name") name: String?,
                          @Field("fromMapType") fromMapType: Int,
                          @Field("toMapType") toMapType: Int,
                          @Field("distance") distance: Int?): Observable<UResponse<List<ServiceOutlet>>>

    /**
     * Kotlin resolves the two getMileLeaderBoard overloads by argument count. Two arguments reach
     * mileage/statUserList.do and return a LeaderBoard; four reach mileage/findMileage.do and
     * return a page whose items are lists of LeaderBoardInfo.
     */
    @FormUrlEncoded
    @POST("mileage/statUserList.do")
    fun getMileLeaderBoard(@Field("token") token: String?,
                           @Field("date") date: Long?): Observable<UResponse<LeaderBoard>>

    @FormUrlEncoded
    @POST("mileage/findMileage.do")
    fun getMileLeaderBoard(@Field("token") token: String?,
                                      @Field("date") date: Long?,
                                      @Field("pageNO") pageNO: Int,
                                      @Field("rowCount") rowCount: Int): Observable<UResponse<PageResponse<List<LeaderBoardInfo>>>>


    /**
     * feeId, amount and type are non-null Ints and are always sent. The reply data is read as the
     * Pay type.
     */
    @FormUrlEncoded
    @POST("weisim/createOrder_app.do")
    fun createWxOrder(@Field("token") token: String?,
                      @Field("machineNo") machineNO: String?,
                      @Field("feeId") feeId: Int,
                      @Field("amount") amount: Int,
                      @Field("type") type: Int): Observable<UResponse<Pay>>

    /**
     * This call identifies the machine and the user by numeric ids, not by machineNo.
     */
    @FormUrlEncoded
    @POST("machineBound/unBind.do")
    fun unbind(@Field("token") token: String?,
               @Field("machineId") machineId: Int,
               @Field("userId") userId: Int): Observable<UResponse<Boolean>>

    /**
     * This call takes machineNo and a userAccount string rather than numeric ids.
     */
    @FormUrlEncoded
    @POST("machineBound/boundChild.do")
    fun bindChild(@Field("token") token: String?,
                  @Field("machineNo") machineNo: String,
                  @Field("userAccount") userAccount: String): Observable<UResponse<Boolean>>

    @FormUrlEncoded
    @POST("machineBound/boundMaster.do")
    fun bindMaster(@Field("token") token: String?, @Field("machineNo") machineNo: String): Observable<UResponse<Boolean>>

    @FormUrlEncoded
    @POST("machineBound/updateNickName.do")
    fun updateNickName(@Field("token") token: String?,
                       @Field("machineId") machineId: Int,
                       @Field("nickName") nickName: String): Observable<UResponse<Boolean>>

    /**
     * This call sends the same three fields as unbind, posted to the transfer endpoint.
     */
    @FormUrlEncoded
    @POST("machineBound/transferMaster.do")
    fun transferMaster(@Field("token") token: String?,
                       @Field("machineId") machineId: Int,
                       @Field("userId") userId: Int): Observable<UResponse<Boolean>>

    /**
     * The one-argument getBindInfo sends only the token. The two-argument overload below adds a
     * machineId and posts to a different endpoint.
     */
    @FormUrlEncoded
    @POST("machineBound/findListByUserId.do")
    fun getBindInfo(@Field("token") token: String?): Observable<UResponse<List<BindInfo>>>

    @FormUrlEncoded
    @POST("machineBound/findListByMachineId.do")
    fun getBindInfo(@Field("token") token: String?,
                    @Field("machineId") machineId: Int): Observable<UResponse<List<BindInfo>>>

    @FormUrlEncoded
    @POST("machineBound/findFunctionByUserId.do")
    fun getFunctions(@Field("token") token: String?): Observable<UResponse<List<MachineFunction>>>

    @FormUrlEncoded
    @POST("appPush/switchStatus.do")
    fun getSwitchStatus(@Field("token") token: String?,
                        @Field("switchType") switchType: Int): Observable<UResponse<SwitchStatus>>

    /**
     * switchStatus is a Boolean. Retrofit's default string conversion calls toString on it, so the
     * form carries true or false.
     */
    @FormUrlEncoded
    @POST("appPush/pushSwitch.do")
    fun pushSwitch(@Field("token") token: String?,
                   @Field("switchType") switchType: Int,
                   @Field("switchStatus") switchStatus: Boolean): Observable<UResponse<Unit>>

    /**
     * type is always sent, and the reply data is a String.
     */
    @FormUrlEncoded
    @POST("machine/terControl.do")
    fun terControl(@Field("token") token: String?,
                   @Field("machineNo") machineNO: String,
                   @Field("type") type: Int): Observable<UResponse<String>>

    /**
     * The list is paged like getMessage, but each page holds a List<TransactionLog>.
     */
    @FormUrlEncoded
    @POST("userAccountLog/queryPage.do")
    fun getTransactionLog(@Field("token") token: String?,
                          @Field("pageNO") pageNO: Int,
                          @Field("rowCount") rowCount: Int): Observable<UResponse<PageResponse<List<TransactionLog>>>>

    @FormUrlEncoded
    @POST("batteryScheme/getAllBatteryModel.do")
    fun getAllBatteryPlanInfo(@Field("token") token: String?,
                              @Field("machineNo") machineNo: String?): Observable<UResponse<List<BatteryPlanInfo>>>

    /**
     * This call posts a schemeId for one machine. getBatteryPlan reads a list of BatteryScope by
     * the same kind of id.
     */
    @FormUrlEncoded
    @POST("batteryScheme/setBatteryModel.do")
    fun setBatteryPlanInfo(@Field("token") token: String?,
                           @Field("machineNo") machineNo: String?,
                           @Field("schemeId") schemeId: Int): Observable<UResponse<Unit>>

    @FormUrlEncoded
    @POST("batteryScheme/findBySchemeId.do")
    fun getBatteryPlan(@Field("token") token: String?,
                       @Field("schemeId") schemeId: Int): Observable<UResponse<List<BatteryScope>>>

    /**
     * This call sends the same two fields as unbindPush to the add endpoint. registrationId may be
     * null and is then omitted.
     */
    @FormUrlEncoded
    @POST("user/addRegistrationId.do")
    fun bindPush(@Field("token") token: String?,
                 @Field("registrationId") registrationId: String?): Observable<UResponse<Unit>>

    @FormUrlEncoded
    @POST("user/delRegistrationId.do")
    fun unbindPush(@Field("token") token: String?,
                   @Field("registrationId") registrationId: String?): Observable<UResponse<Unit>>

    @FormUrlEncoded
    @POST("userSwitch/getSwitch.do")
    fun getUserSwitch(@Field("token") token: String?,
                      @Field("switchType") switchType: Int): Observable<UResponse<UserSwitchStatus>>

    /**
     * This call writes the switch that getUserSwitch reads. switchValue is an Int here, unlike the
     * Boolean switchStatus used by pushSwitch.
     */
    @FormUrlEncoded
    @POST("userSwitch/setSwitch.do")
    fun uploadUserSwitch(@Field("token") token: String?,
                         @Field("switchType") switchType: Int,
                         @Field("switchValue") switchValue: Int): Observable<UResponse<Unit>>
}
