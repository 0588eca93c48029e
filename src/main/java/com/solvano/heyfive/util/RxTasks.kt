/*
 * Provides two RxJava 2 helpers for running work away from the main thread. runInBackground runs a
 * BackgroundTask's doInBackground on the computation scheduler and delivers its result or error to
 * the task's callbacks on the Android main thread. poll emits at a fixed interval and, on the main
 * thread, calls onTick whenever condition() returns true, routing an exception from either call to
 * onError. runInBackground keeps no Disposable, so its work cannot be cancelled from outside,
 * while poll returns one that the caller has to dispose to stop the ticks.
 */
package com.solvano.heyfive.util

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxTasks {

    interface BackgroundTask<T> {
        @Throws(Throwable::class)
        fun doInBackground(): T

        fun onSuccess(result: T)

        fun onError(e: Throwable)
    }

    interface PollCallback {
        fun condition(): Boolean

        fun onTick()

        fun onError()
    }

    fun <T> runInBackground(listener: BackgroundTask<T>) {
        Observable.create(ObservableOnSubscribe<T> { e ->
            try {
                val result = listener.doInBackground()

                // RxJava 2 forbids emitting null, so a null result is turned into a
                // NullPointerException delivered to onError.
                if (result != null) {
                    e.onNext(result)
                } else {
                    e.onError(NullPointerException("on doInBackground result can't be null"))
                }
            } catch (ex: Throwable) {
                // Catches every Throwable, not only Exceptions, so any failure of doInBackground
                // reaches the task's onError on the main thread.
                e.onError(ex)
            }
        })
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<T> {
                override fun onNext(t: T) {
                    listener.onSuccess(t)
                }

                // The Disposable is ignored here, which is why a running task cannot be cancelled.
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    listener.onError(e)
                }

                override fun onComplete() {

                }
            })
    }

    @SuppressLint("CheckResult")
    fun poll(millis: Long, listener: PollCallback): Disposable {
        // The first tick comes after one full period, not immediately; with 1000 the first
        // condition check runs one second after subscribing, and the flatMap turns each tick count
        // into a constant 1.
        return Observable.interval(millis, TimeUnit.MILLISECONDS)
            .flatMap(Function<Long, Observable<Int>> {
                Observable.just(1)
            })
            .observeOn(AndroidSchedulers.mainThread())
            .filter(Predicate<Int> {
                // observeOn comes before this filter, so both condition() and onTick() run on the
                // main thread.
                try {
                    listener.condition()
                } catch (e: Throwable) {
                    // A throwing condition counts as false: onError is called, that tick is
                    // skipped and polling continues, whereas an uncaught throw here would end the
                    // stream.
                    listener.onError()
                    false
                }
            })
            .subscribe(Consumer<Int> {
                try {
                    listener.onTick()
                } catch (e: Throwable) {
                    // Errors from onTick are caught the same way, so one failed tick does not stop
                    // later ones.
                    listener.onError()
                }
            })
    }
}
