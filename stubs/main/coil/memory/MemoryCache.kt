// Stand-in for coil 2.x's memory cache (see coil/Coil.kt): an LruCache of bitmaps.
package coil.memory

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache

class MemoryCache private constructor(maxBytes: Int) {
    private val lru = object : LruCache<String, Bitmap>(maxBytes) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }
    internal operator fun get(key: String): Bitmap? = lru.get(key)
    internal operator fun set(key: String, bitmap: Bitmap) { lru.put(key, bitmap) }

    class Builder(context: Context) {
        private var percent = 0.25
        /** Share of the app's heap. */
        fun maxSizePercent(percent: Double) = apply { this.percent = percent }
        fun build() = MemoryCache((Runtime.getRuntime().maxMemory() * percent).toLong().coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
    }
}
