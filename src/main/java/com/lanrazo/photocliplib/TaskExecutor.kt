/*
 * Keeps one shared thread pool for every Task. execute submits the work, and exactly one callback
 * per task, for the result or for the thrown error, is posted back to the main thread.
 */
package com.lanrazo.photocliplib

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Runs a task's doInBackground on a worker thread and hands its result or error to the main thread.
 */
object TaskExecutor {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks run in parallel with
     * no cap on their number.
     */
    private val executor = Executors.newCachedThreadPool()

    abstract class Task<T> {
        abstract fun doInBackground(): T

        abstract fun onSuccess(result: T)

        abstract fun onError(e: Throwable)
    }

    fun <T> execute(task: Task<T>) {
        executor.execute {
            // A Handler on the main looper puts both callbacks on the main thread, whichever
            // worker ran the task.
            val handler = Handler(Looper.getMainLooper())
            try {
                val result = task.doInBackground()
                handler.post { task.onSuccess(result) }
            } catch (e: Throwable) {
                handler.post { task.onError(e) }
            }
        }
    }
}
