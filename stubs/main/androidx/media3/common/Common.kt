// Stand-in for media3's common value types (plain): only what the app and the stand-in player use.
package androidx.media3.common

import android.net.Uri

object C {
    const val TIME_UNSET = Long.MIN_VALUE + 1
    const val USAGE_MEDIA = 1
    const val AUDIO_CONTENT_TYPE_MOVIE = 3
}

class MediaItem private constructor(internal val uri: Uri) {
    companion object {
        @JvmStatic fun fromUri(uri: String) = MediaItem(Uri.parse(uri))
    }
}

class AudioAttributes private constructor(internal val usage: Int, internal val contentType: Int) {
    class Builder {
        private var usage = C.USAGE_MEDIA
        private var contentType = 0
        fun setUsage(usage: Int) = apply { this.usage = usage }
        fun setContentType(contentType: Int) = apply { this.contentType = contentType }
        fun build() = AudioAttributes(usage, contentType)
    }
}

class VideoSize(@JvmField val width: Int, @JvmField val height: Int) {
    companion object {
        @JvmField val UNKNOWN = VideoSize(0, 0)
    }
}

/**
 * The errorCode argument is dropped here, unlike media3, where PlaybackException keeps it in its
 * errorCode field.
 */
class PlaybackException(message: String?, cause: Throwable?, errorCode: Int) : Exception(message, cause)

class DeviceInfo
class MediaMetadata
class Metadata
class PlaybackParameters
class Timeline
class TrackSelectionParameters
class Tracks
