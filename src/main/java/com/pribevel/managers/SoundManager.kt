package com.pribevel.managers

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.pribevel.findthedifference.R
import com.pribevel.utils.Logger

/**
 * Plays the game's short sounds (res/raw) through a SoundPool, when sound is enabled in the
 * settings.
 */
class SoundManager(
    private val context: Context,
    private val preferencesManager: PreferencesManager
) {
    private var soundPool: SoundPool? = null
    private val soundIds = mutableMapOf<String, Int>()

    /**
     * Loads every sound; calling it again while loaded does nothing.
     */
    fun initialize() {
        if (soundPool != null) return
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val pool = SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build()
        SOUNDS.forEach { (name, res) -> soundIds[name] = pool.load(context, res, 1) }
        soundPool = pool
    }

    /**
     * name is one of "click", "locked", "reward", "correct", "correct2", "wrong", "wrong2",
     * "hint", "drop". Nothing plays before initialize() or after release().
     */
    fun playSound(name: String) {
        if (!preferencesManager.isSoundEnabled()) return
        val soundId = soundIds[name]
        if (soundId == null) {
            Logger.log("SoundManager-> playSound: no sound \"$name\" loaded")
            return
        }
        soundPool?.play(soundId, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
    }

    companion object {
        private const val MAX_STREAMS = 4
        private val SOUNDS = mapOf(
            "click" to R.raw.click,
            "locked" to R.raw.locked,
            "reward" to R.raw.reward,
            "correct" to R.raw.correct,
            "correct2" to R.raw.correct2,
            "wrong" to R.raw.wrong,
            "wrong2" to R.raw.wrong2,
            "hint" to R.raw.hint,
            "drop" to R.raw.drop
        )
    }
}
