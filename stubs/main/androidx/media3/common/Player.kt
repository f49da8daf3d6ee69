// Stand-in for media3's Player types (plain): the listener with every callback the app overrides, and constants.
package androidx.media3.common

import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup

/**
 * This declares no methods here, unlike media3's Player, which declares the playback controls such
 * as play, prepare and seekTo.
 */
interface Player {
    /**
     * Events, Commands and PositionInfo are empty here, while in media3 Events and Commands wrap
     * sets of flags and PositionInfo carries positions and indices.
     */
    class Events
    class Commands
    class PositionInfo

    interface Listener {
        fun onEvents(player: Player, events: Events) {}
        fun onTimelineChanged(timeline: Timeline, reason: Int) {}
        fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
        fun onTracksChanged(tracks: Tracks) {}
        fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
        fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}
        fun onIsLoadingChanged(isLoading: Boolean) {}
        fun onLoadingChanged(isLoading: Boolean) {}
        fun onAvailableCommandsChanged(availableCommands: Commands) {}
        fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
        fun onPlaybackStateChanged(playbackState: Int) {}
        fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
        fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
        fun onIsPlayingChanged(isPlaying: Boolean) {}
        fun onRepeatModeChanged(repeatMode: Int) {}
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
        fun onPlayerError(error: PlaybackException) {}
        fun onPlayerErrorChanged(error: PlaybackException?) {}
        fun onPositionDiscontinuity(reason: Int) {}
        fun onPositionDiscontinuity(oldPosition: PositionInfo, newPosition: PositionInfo, reason: Int) {}
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
        fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}
        fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}
        fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}
        fun onAudioSessionIdChanged(audioSessionId: Int) {}
        fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}
        fun onVolumeChanged(volume: Float) {}
        fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}
        fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
        fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}
        fun onVideoSizeChanged(videoSize: VideoSize) {}
        fun onSurfaceSizeChanged(width: Int, height: Int) {}
        fun onRenderedFirstFrame() {}
        fun onCues(cues: List<Cue>) {}
        fun onCues(cueGroup: CueGroup) {}
        fun onMetadata(metadata: Metadata) {}
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val REPEAT_MODE_OFF = 0
    }
}
