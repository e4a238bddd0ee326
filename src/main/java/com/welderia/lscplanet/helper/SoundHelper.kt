/*
 * Plays short sound resources through one shared SoundPool that allows one stream at a time and is
 * built on first use. playSound loads the resource and plays it from the load-complete listener,
 * because a sample cannot play until loading finishes. release frees the pool and clears the
 * field, so a later playSound builds a new one.
 */
package com.welderia.lscplanet.helper

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Vibrator

import com.welderia.lscplanet.LSApplication

class SoundHelper private constructor() {

    companion object {
        /**
         * Delegates to the holder object, so the single SoundHelper is created on first access.
         */
        val instance: SoundHelper by lazy { InstanceHolder.instance }
    }

    private object InstanceHolder {
        val instance = SoundHelper()
    }

    private var soundPool: SoundPool? = null
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    private fun initSoundPool() {
        // On API 21 and above the pool uses music-stream attributes; older versions use the
        // constructor on the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder()
            builder.setMaxStreams(1)
            // AudioAttributes是一个封装音频各种属性的类
            val attrBuilder = AudioAttributes.Builder()
            // 设置音频流的合适属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            builder.setAudioAttributes(attrBuilder.build())
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(1, AudioManager.STREAM_SYSTEM, 5)
        }
    }

    fun playSound(sound: Int) {
        if (soundPool == null) {
            initSoundPool()
        }
        soundPool!!.load(LSApplication.app, sound, 1)
        // Plays at full left and right volume, priority 0, with no looping and normal rate.
        soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, _ ->
            soundPool.play(sampleId, 1f, 1f, 0, 0, 1f)
        }
    }

    fun release() {
        if (soundPool != null) {
            soundPool!!.release()
            soundPool = null
        }
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
    }
}
