/*
 * Location source contract that delivers fixes through RxJava PublishSubjects, has a cached last
 * fix, and is torn down with destroy.
 */
package com.norrerix.smartbike.map.base

import com.norrerix.smartbike.map.bean.Location

import io.reactivex.subjects.PublishSubject

interface ILocation {
    fun requestLocation(): PublishSubject<Location>

    fun requestDisposableLocation() :  PublishSubject<Location>

    fun getLastLocation(): Location?

    fun destroy()
}
