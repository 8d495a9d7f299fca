package com.norrerix.smartbike.utils

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject

/**
 * Runs mapper on published values one at a time (maxConcurrency 1) and routes each result back to
 * its caller by tag.
 */
class Publisher<T, E>(private val deduplication: Boolean=false, private val mapper: (t:T) -> Observable<E>) {

    private val publish = PublishSubject.create<Pair<Any?, T>>()
    private var notifyPublish = PublishSubject.create<Pair<Any?, E>>()

    // Changed on the mapper's threads and on the caller's, so access is synchronized.
    private val publishSet = java.util.Collections.synchronizedSet(mutableSetOf<T>())

    init {
        publish
            .filter { !deduplication || !publishSet.contains(it.second) }
            .flatMap({
                val p=it.second
                // The entry stays until the inner Observable completes or errors, so deduplication
                // drops repeats in the meantime.
                publishSet.add(p)
                mapper(p)
                    .map { o->it.first to o }
                    .doOnError { publishSet.remove(p) }
                    .doOnComplete { publishSet.remove(p) }
            },false,1)
            .doOnError {
                // Current subscribers get the error first. Later publish calls use the fresh
                // subject, and retryWhen resubscribes so the chain keeps running.
                notifyPublish.onError(it)
                notifyPublish = PublishSubject.create<Pair<Any?, E>>()
            }
            .retryWhen { it }
            .subscribeBy (
                onError = {},
                onNext = { notifyPublish.onNext(it) }
            )
    }

    /**
     * The result is listened for before the value is published and kept for a later subscriber,
     * so a mapper that answers at once, or before the caller subscribes, is not missed.
     */
    fun publish(t: T, tag: Any?=null, take: Long=1): Observable<E> {
        val result = notifyPublish.hide()
            .filter { it.first==tag }
            .take(take)
            .map { it.second }
            .replay()
            .autoConnect(0)
        publish.onNext(tag to t)
        return result
    }
}
