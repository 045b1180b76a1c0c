/*
 * A process-wide singleton that plays a playlist of sounds with one MediaPlayer at a time, on the
 * main thread. playPlaylist either toggles pause and resume for the current sound, or copies the
 * playlist and starts the requested sound. play prepares a fresh player asynchronously, and each
 * completion moves on through playNext until the list ends. Status changes and the playback
 * position are published as LiveData. A runnable refreshes the position every second while the
 * status is PLAYING.
 */
package com.obvizo.v2.core.common.music

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.models.content.GBSound

/**
 * The app's sound player: it plays the sounds of a playlist one after the other, and tells its
 * state (which sound, playing, paused, loading) and the position in the sound playing.
 */
object GBSoundPlayerManager {

    private const val TAG = "GBSoundPlayerManager"

    /** The player's state and the sound it is about. */
    data class PlayerState(val status: PlayerStatus, val playingSoundId: String?)

    /**
     * Starts as STOPPED with no sound, and each status change replaces the whole value.
     */
    private val playerState = MutableLiveData(PlayerState(PlayerStatus.STOPPED, null))
    private val positionMillis = MutableLiveData(0L)
    /**
     * A main-looper handler, so position updates run on the thread where setValue may be called.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var mediaPlayer: MediaPlayer? = null
    private var playlist: List<GBSound> = emptyList()
    private var playlistId: String? = null
    private var sectionId: String? = null
    private var currentSound: GBSound? = null

    private val positionUpdater = object : Runnable {
        override fun run() {
            mediaPlayer?.let {
                // The runnable re-posts itself only while the status is PLAYING, so a pause or
                // stop ends the loop even if one post was still pending.
                if (playerState.value?.status == PlayerStatus.PLAYING) {
                    positionMillis.value = it.currentPosition.toLong()
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    fun getPlayerStateLiveData(): LiveData<PlayerState> = playerState

    fun getCurrentSoundPositionMillis(): LiveData<Long> = positionMillis

    fun getCurrentSoundPlaying(): GBSound? = currentSound

    /**
     * Plays the sound of the playlist; a tap on the sound playing pauses it, a tap on the sound
     * paused resumes it.
     */
    fun playPlaylist(sectionId: String?, playlistId: String, playlist: List<GBSound>, soundId: String?, isFromBookmark: Boolean = false) {
        val state = playerState.value
        // For the same sound of the same playlist, a playing sound pauses and a paused one
        // resumes. In the LOADING or STOPPED state the call falls through and starts the sound
        // again.
        if (soundId != null && soundId == currentSound?.id && this.playlistId == playlistId) {
            when (state?.status) {
                PlayerStatus.PLAYING -> {
                    pause()
                    return
                }
                PlayerStatus.PAUSED -> {
                    resume()
                    return
                }
                else -> Unit
            }
        }
        this.sectionId = sectionId
        this.playlistId = playlistId
        // Copied, so later changes to the caller's list do not change what playNext walks through.
        this.playlist = ArrayList(playlist)
        // An unknown id returns here after the playlist has already been replaced, leaving the
        // current player running.
        val sound = playlist.firstOrNull { it.id == soundId } ?: return
        play(sound)
    }

    private fun play(sound: GBSound) {
        // The previous player is released first, so only one player exists at a time.
        release()
        currentSound = sound
        positionMillis.value = 0L
        playerState.value = PlayerState(PlayerStatus.LOADING, sound.id)
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            player.setDataSource(sound.audioUrl)
            // Playback begins only after asynchronous preparation finishes. Until then the status
            // stays LOADING.
            player.setOnPreparedListener {
                it.start()
                playerState.value = PlayerState(PlayerStatus.PLAYING, sound.id)
                handler.post(positionUpdater)
            }
            player.setOnCompletionListener { playNext() }
            // Returning true marks the error as handled, so the completion listener does not fire
            // after it.
            player.setOnErrorListener { _, what, extra ->
                GBLog.e(TAG, "Cannot play ${sound.audioUrl}: $what/$extra")
                stop()
                true
            }
            player.prepareAsync()
        } catch (e: Exception) {
            GBLog.e(TAG, "Cannot play ${sound.audioUrl}", e)
            stop()
        }
    }

    /** The next sound of the playlist, or the end of playing. */
    private fun playNext() {
        // Looked up by id. For example, in a three-sound list the third sound's completion gives
        // index 2, which is not below 2, so playback stops.
        val index = playlist.indexOfFirst { it.id == currentSound?.id }
        if (index >= 0 && index < playlist.size - 1) {
            play(playlist[index + 1])
        } else {
            stop()
        }
    }

    fun pause() {
        // A player that is not playing is not paused again, but the status still becomes PAUSED.
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        handler.removeCallbacks(positionUpdater)
        playerState.value = PlayerState(PlayerStatus.PAUSED, currentSound?.id)
    }

    fun resume() {
        mediaPlayer?.start()
        playerState.value = PlayerState(PlayerStatus.PLAYING, currentSound?.id)
        handler.post(positionUpdater)
    }

    fun stop() {
        release()
        // The STOPPED state still names the last sound, and only then is currentSound cleared.
        playerState.value = PlayerState(PlayerStatus.STOPPED, currentSound?.id)
        currentSound = null
    }

    private fun release() {
        // The updater is removed before the player is released, so it cannot read a released
        // player.
        handler.removeCallbacks(positionUpdater)
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
