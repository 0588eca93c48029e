/*
 * Two RxJava wrappers, each returning a Disposable that the caller must keep to stop it. run does
 * one piece of work on an io thread and reports on the main thread. loop calls back on the main
 * thread at a fixed interval.
 */
package com.lanrazo.photocliplib

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object RxJavaUtil {

    interface AsyncListener<T> {
        fun doInBackground(): T

        fun onFinish(result: T)

        fun onError(error: Throwable)
    }

    interface LoopListener {
        /** Checked on each tick; the loop ends once it is false. */
        fun takeWhile(): Boolean

        fun onExecute()

        fun onError()
    }

    /** doInBackground on an io thread, onFinish or onError on the main thread. */
    fun <T> run(listener: AsyncListener<T>): Disposable {
        // Observable.create catches anything that doInBackground throws and routes it to onError.
        // A null result also ends in onError, since RxJava refuses null items. Disposing before
        // the work finishes drops both callbacks.
        return Observable.create(ObservableOnSubscribe<T> { e ->
            e.onNext(listener.doInBackground())
            e.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ listener.onFinish(it) }, { listener.onError(it) })
    }

    /** onExecute on the main thread every millis ms until takeWhile is false or it is disposed. */
    fun loop(millis: Long, listener: LoopListener): Disposable {
        // interval waits one full period before its first tick, and takeWhile runs on the main
        // thread because it comes after observeOn. Once takeWhile returns false the stream
        // completes, calling neither onExecute nor onError.
        return Observable.interval(millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .takeWhile { listener.takeWhile() }
            .subscribe({ listener.onExecute() }, { listener.onError() })
    }
}
