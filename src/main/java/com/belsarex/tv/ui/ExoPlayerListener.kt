/*
 * Reacts to Media3 player events on behalf of the activity. A finished or failed playback is
 * reported through notifyVideoEnded, and a natural ending counts only when the position really
 * reached the end. The first rendered frame runs the activity's optional callback and then posts a
 * task to the WebView's queue. A change in video size chooses zoom or fit scaling through
 * wantCover, and the remaining listener methods are empty.
 */
package com.belsarex.tv.ui

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.AspectRatioFrameLayout

class ExoPlayerListener(private val activity: MainActivity) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            val pos = activity.exoPlayer?.currentPosition ?: 0L
            val dur = activity.exoPlayer?.duration ?: 0L
            android.util.Log.d("MainActivity", "ExoPlayer video bitti: pos=$pos ms, dur=$dur ms")
            // An ending counts only when the duration is over one second and the position is
            // within 1.5 s of it. For example, dur=60000 and pos=58600 pass because 58600 >=
            // 58500. A missing player gives 0, and an unknown (negative) duration fails dur >
            // 1000L, so neither case notifies.
            if (dur > 1000L && pos >= dur - 1500L) activity.notifyVideoEnded()
        }
    }
    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e("MainActivity", "ExoPlayer hatası: ${error.message}", error)
        // Any playback error is logged with its exception and then reported in the same way as an
        // ended video.
        activity.notifyVideoEnded()
    }
    /** İlk görüntü karesi geldi; JS tarafına `__exoStarted` ile bildirilir. */
    override fun onRenderedFirstFrame() {
        activity.mediaFirstFrame?.invoke()
        // Posting to the WebView queues the task on the UI thread, so it runs after the current
        // event has been handled.
        activity.binding.webView.post(MainActivityTask(activity, 17))
    }
    /**
     * These empty overrides ignore the events they receive.
     */
    override fun onEvents(player: Player, events: Player.Events) {}
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onCues(cues: CueGroup) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
    override fun onIsLoadingChanged(isLoading: Boolean) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onTrackSelectionParametersChanged(trackSelectionParameters: TrackSelectionParameters) {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val p = activity.binding.playerView
        // wantCover compares the video size with the player view's current size. True selects
        // ZOOM, which fills the view and crops; false selects FIT, which scales the whole frame to
        // fit inside the view.
        p.resizeMode = if (activity.wantCover(videoSize.width, videoSize.height, p.width, p.height))
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
    }
    override fun onVolumeChanged(volume: Float) {}
}
