/*
 * Wraps a Baidu LocationClient so that callers get location fixes through one shared RxJava
 * PublishSubject. The constructor configures the client and registers an inner listener.
 * requestLocation starts the client on its first call and asks for a fresh fix on later calls.
 * Each fix that arrives is turned into a Location and emitted, but only while the subject has
 * observers and has not completed. requestDisposableLocation sets a one-shot flag, so the client
 * is stopped after a fix arrives with nobody left listening. destroy completes the subject, and no
 * emission happens after that.
 */
package com.norrerix.smartbike.map

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.norrerix.smartbike.log.Logger
import com.norrerix.smartbike.map.base.ILocation
import com.norrerix.smartbike.map.bean.Location
import io.reactivex.subjects.PublishSubject

class BLocate(context: Context): ILocation {
    /**
     * Every request method returns this same instance, so all callers share one stream; a
     * PublishSubject does not replay, so a subscriber sees only fixes that arrive after it
     * subscribes.
     */
    private val publishSubject = PublishSubject.create<Location>()
    private val locationClient = LocationClient(context.applicationContext)
    private val listener = MyLocationListener()
    /**
     * One-shot mode flag: requestDisposableLocation sets it and stopLocationUpdateIfNeed clears it
     * once it stops the client.
     */
    private var disposable = false

    init {
        locationClient.locOption = createOption()
        locationClient.registerLocationListener(listener)
    }

    /**
     * bd09ll means the emitted latitude and longitude are in Baidu's coordinate system rather than
     * WGS84; with a 3000 ms scan span the client keeps reporting periodically until it is stopped.
     */
    private fun createOption(): LocationClientOption {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy     //设置定位模式
        option.setCoorType("bd09ll");               //返回的定位结果是百度经纬度
        option.setScanSpan(3000);                   //设置发起定位请求的间隔时间为3000ms
        option.setOpenGps(true);                    //使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setLocationNotify(true);             //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(false);         //设置stop时是否忽略杀死定位进程
        option.SetIgnoreCacheException(false);      //设置是否忽略缓存异常
        option.setWifiCacheTimeOut(5 * 60 * 1000);  //即使wifi什么都没变化，也需要在5分钟后再进行一次定位
        option.setEnableSimulateGps(false);         //设置是否需要过滤gps仿真结果
        return option
    }

    override fun requestLocation(): PublishSubject<Location> {
        // Calling start again on a running client is avoided; a running client is only asked for
        // an extra fix.
        if(locationClient.isStarted) {
            locationClient.requestLocation()
        } else {
            locationClient.start()
        }
        return publishSubject
    }

    override fun requestDisposableLocation(): PublishSubject<Location> {
        Logger.i("ddd blocate", "requestDisposableLocation")
        // The flag is set before the request so the very next callback can already see it;
        // periodic updates still continue until a fix finds no observers.
        disposable = true
        return requestLocation()
    }

    /**
     * This reads the client's cached fix without starting the client, and returns null when there
     * is none.
     */
    override fun getLastLocation(): Location? {
        val bdLocation = locationClient.lastKnownLocation
        return bdLocation?.run {
            Location(radius, direction, latitude, longitude, locType)
        }
    }

    /**
     * The subject is completed first, so any callback that still arrives fails the hasComplete
     * check in locationNotify and is not emitted.
     */
    override fun destroy() {
        publishSubject.onComplete()
        locationClient.stop()
        locationClient.unRegisterLocationListener(listener)
    }


    inner class MyLocationListener: BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // The fix is emitted before the stop check, so a one-shot subscriber receives it
            // before the client can be stopped.
            locationNotify(location)
            stopLocationUpdateIfNeed()
        }

    }

    private fun locationNotify(location: BDLocation) {
        if(publishSubject.hasObservers() && !publishSubject.hasComplete()) {
            publishSubject.onNext(Location(location.radius, location.direction, location.latitude,
                    location.longitude, location.locType))
        }
    }

    // 一次性定位：没有订阅者或已结束时停止定位
    private fun stopLocationUpdateIfNeed() {
        // Example: a caller requests a one-shot fix and disposes after the first emission; the
        // next callback, about 3000 ms later, finds no observers and stops the client. While a
        // subscriber stays attached, updates keep coming.
        if(disposable && (!publishSubject.hasObservers() || publishSubject.hasComplete())) {
            disposable = false
            locationClient.stop()
        }
    }
}
