/*
 * Plays a sound resource through one shared SoundPool. Each play call loads the resource and
 * registers a listener that starts playback once loading finishes, but skips it when a sound
 * started less than 1000 ms earlier.
 */
package com.solvano.heyfive.util

import android.content.Context
import android.media.SoundPool

object SoundPlayer {
    private val soundPool = SoundPool.Builder().build()
    var lastPlayTime: Long = 0

    fun play(context: Context, resId: Int) {
        val soundId = soundPool.load(context, resId, 1)
        soundPool.setOnLoadCompleteListener(SoundLoadListener(soundId))
    }

    class SoundLoadListener(private val soundId: Int) : SoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
            if (System.currentTimeMillis() - SoundPlayer.lastPlayTime > 1000) {
                SoundPlayer.lastPlayTime = System.currentTimeMillis()
                soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
            }
        }
    }
}
