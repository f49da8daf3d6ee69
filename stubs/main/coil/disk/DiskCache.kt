// Stand-in for coil 2.x's disk cache (see coil/Coil.kt): fetched http bytes, one file per URL.
package coil.disk

import okio.ByteString.Companion.encodeUtf8
import okio.Path
import java.io.File

class DiskCache private constructor(private val dir: File, private val maxBytes: Long) {
    private fun file(url: String) = File(dir, url.encodeUtf8().sha256().hex())

    @Synchronized internal fun get(url: String): ByteArray? =
        file(url).takeIf { it.exists() }?.also { it.setLastModified(System.currentTimeMillis()) }?.readBytes()

    /** Stores the bytes, then drops the least recently used files above the size limit. */
    @Synchronized internal fun put(url: String, bytes: ByteArray) {
        dir.mkdirs()
        file(url).writeBytes(bytes)
        val files = dir.listFiles().orEmpty().sortedBy { it.lastModified() }
        var total = files.sumOf { it.length() }
        for (f in files) { if (total <= maxBytes) break; total -= f.length(); f.delete() }
    }

    class Builder {
        private var dir: File? = null
        private var maxBytes = 250L * 1024 * 1024
        fun directory(directory: Path) = apply { dir = directory.toFile() }
        fun maxSizeBytes(size: Long) = apply { maxBytes = size }
        fun build() = DiskCache(dir!!, maxBytes)
    }
}
