/*
 * Downloads a URL into a file with OkHttp on the IO dispatcher, copying the body in 64 KiB chunks
 * and reporting whole percent values through onProgress, which therefore runs on an IO thread
 * rather than the caller's. A non-success status, a missing body or any I/O error comes back as a
 * failed Result instead of being thrown.
 */
package com.belsarex.tv.data.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/** Plain HTTP calls of the app; the update download streams a file and reports its percent. */
class ApiClient(private val http: OkHttpClient = OkHttpClient()) {

    suspend fun downloadFile(url: String, target: File, onProgress: (Int) -> Unit): Result<File> =
        withContext(Dispatchers.IO) {
            runCatching {
                http.newCall(Request.Builder().url(url).build()).execute().use { rsp ->
                    if (!rsp.isSuccessful) throw IOException("HTTP ${rsp.code}")
                    val body = rsp.body ?: throw IOException("boş yanıt")
                    // contentLength() is -1 when the server sends no length, which turns percent
                    // reporting off inside the loop.
                    val total = body.contentLength()
                    // Missing parent directories are created so outputStream() does not fail on a
                    // fresh path.
                    target.parentFile?.mkdirs()
                    var done = 0L; var last = -1
                    body.byteStream().use { inp ->
                        target.outputStream().use { out ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val n = inp.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n); done += n
                                // Percent is reported only when it changes; an unknown length gives none until the end.
                                val pct = if (total > 0) (done * 100 / total).toInt() else -1
                                if (pct >= 0 && pct != last) { last = pct; onProgress(pct) }
                            }
                        }
                    }
                    // A known length already ends the loop on 100, so this only fires when the
                    // length was unknown.
                    if (last != 100) onProgress(100)
                    target
                }
            }
        }
}
