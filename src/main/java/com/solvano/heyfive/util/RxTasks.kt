package com.solvano.heyfive.util

import android.annotation.SuppressLint
import d.a.e_2
import d.a.g_2
import d.a.i
import d.a.l.b_2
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
        e_2.a(g_2<T> { e ->
            try {
                val result = listener.doInBackground()

                if (result != null) {
                    e.a(result)
                } else {
                    e.onError(NullPointerException("on doInBackground result can't be null"))
                }
            } catch (ex: Throwable) {
                e.onError(ex)
            }
        })
            .b(d.a.q.a_2.a())
            .a(io.reactivex.android.b.a_2.a())
            .b(object : i<T> {
                override fun a(t: T) {
                    listener.onSuccess(t)
                }

                override fun a(d: b_2) {

                }

                override fun onError(e: Throwable) {
                    listener.onError(e)
                }

                override fun onComplete() {

                }
            })
    }

    @SuppressLint("CheckResult")
    fun poll(millis: Long, listener: PollCallback): b_2 {
        return e_2.a(millis, TimeUnit.MILLISECONDS)
            .a(d.a.m.d_2<Long, e_2<Int>> {
                e_2.a(1)
            })
            .a(io.reactivex.android.b.a_2.a())
            .a(d.a.m.e_2<Int> {
                try {
                    listener.condition()
                } catch (e: Throwable) {
                    listener.onError()
                    false
                }
            })
            .a(d.a.m.c_2<Int> {
                try {
                    listener.onTick()
                } catch (e: Throwable) {
                    listener.onError()
                }
            })
    }
}
