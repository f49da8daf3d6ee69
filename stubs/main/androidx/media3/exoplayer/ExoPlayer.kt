// Stand-in for media3's ExoPlayer (plain): renders nothing; on the main looper it reports ready, a 1920x1080
// first frame and the end after CLIP_MS of play, or an error for a missing file.
package androidx.media3.exoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.source.MediaSource
import java.io.File
import java.io.FileNotFoundException

class ExoPlayer private constructor() : Player {
    class Builder(context: Context) {
        private val p = ExoPlayer()
        fun setMediaSourceFactory(mediaSourceFactory: MediaSource.Factory) = apply { p.sources = mediaSourceFactory }
        fun build() = p
    }

    private val h = Handler(Looper.getMainLooper())
    private val ls = ArrayList<Player.Listener>()
    private var sources: MediaSource.Factory? = null
    var audioAttributes: AudioAttributes? = null
        private set
    private var item: MediaItem? = null
    private var pos = 0L
    private var t0 = -1L // uptime when the position last started to move, -1 while it stands
    private val end = Runnable { pos = CLIP_MS; t0 = -1; state(Player.STATE_ENDED) }

    var playbackState = Player.STATE_IDLE
        private set
    var videoSize = VideoSize.UNKNOWN
        private set
    /**
     * The value is stored but never read, so items do not loop, unlike media3, where the other
     * repeat modes replay them.
     */
    var repeatMode = Player.REPEAT_MODE_OFF
    /**
     * Setting this reports no onPlayWhenReadyChanged or onIsPlayingChanged, unlike media3;
     * listeners here only hear onPlaybackStateChanged and the load events.
     */
    var playWhenReady = false
        set(v) { halt(); field = v; move() }
    val duration: Long get() = if (playbackState >= Player.STATE_READY) CLIP_MS else C.TIME_UNSET
    val currentPosition: Long get() = if (t0 < 0) pos else minOf(CLIP_MS, pos + SystemClock.uptimeMillis() - t0)

    fun addListener(listener: Player.Listener) { ls += listener }
    /**
     * handleAudioFocus is ignored here, while media3 requests and manages audio focus when it is
     * true.
     */
    fun setAudioAttributes(audioAttributes: AudioAttributes, handleAudioFocus: Boolean) { this.audioAttributes = audioAttributes }

    /** As in media3, a player that is not idle goes on to load the new item. */
    fun setMediaItem(mediaItem: MediaItem, startPositionMs: Long) {
        h.removeCallbacksAndMessages(null); t0 = -1
        item = mediaItem; pos = startPositionMs.coerceIn(0L, CLIP_MS); videoSize = VideoSize.UNKNOWN
        if (playbackState != Player.STATE_IDLE) load()
    }

    fun prepare() { if (playbackState == Player.STATE_IDLE) load() }

    private fun load() {
        val uri = item?.uri ?: return
        state(Player.STATE_BUFFERING)
        h.post {
            val f = if (uri.scheme == null || uri.scheme == "file") File(uri.path ?: "") else null
            if (f != null && !f.exists()) {
                val e = PlaybackException("Source error", FileNotFoundException(f.path), 2005 /* ERROR_CODE_IO_FILE_NOT_FOUND */)
                each { it.onPlayerError(e) }
                state(Player.STATE_IDLE)
                return@post
            }
            state(Player.STATE_READY)
            videoSize = VideoSize(1920, 1080)
            each { it.onVideoSizeChanged(videoSize) }
            each { it.onRenderedFirstFrame() }
            move()
        }
    }

    fun play() { playWhenReady = true }
    fun stop() { h.removeCallbacksAndMessages(null); halt(); state(Player.STATE_IDLE) }
    fun clearMediaItems() { stop(); item = null; pos = 0 }
    fun release() { stop(); ls.clear() }

    private fun move() {
        if (playbackState != Player.STATE_READY || !playWhenReady || t0 >= 0) return
        t0 = SystemClock.uptimeMillis()
        h.postDelayed(end, CLIP_MS - pos)
    }

    private fun halt() { pos = currentPosition; t0 = -1; h.removeCallbacks(end) }

    private fun state(s: Int) {
        if (s == playbackState) return
        playbackState = s
        each { it.onPlaybackStateChanged(s) }
    }

    private inline fun each(f: (Player.Listener) -> Unit) = ls.toList().forEach(f)

    companion object {
        private const val CLIP_MS = 3_000L // every item is a clip of this length
    }
}
