// Stand-in of the signage server (not the real server), for the launcher: on 127.0.0.1 it serves
// the WebSocket /ws?device=TOKEN, sends the script's messages at their times and logs every frame
// the app sends; plain HTTP GET serves files from a folder, 404 for the rest.
package com.belsarex.tv.stub

import java.io.File
import java.net.InetAddress
import java.net.URLConnection
import java.util.Collections
import kotlin.concurrent.thread
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class SignageServer(private val dir: File) {
    private val srv = MockWebServer()
    private var t0 = Long.MAX_VALUE
    @Volatile private var sock: WebSocket? = null
    /** The run's timeline: requests, sockets, messages sent, and what others note. */
    val log: MutableList<String> = Collections.synchronizedList(ArrayList())
    /** Every frame the app sent, with its time. */
    val frames: MutableList<String> = Collections.synchronizedList(ArrayList())

    val base get() = "http://127.0.0.1:${srv.port}"

    /** Milliseconds since play(); 0 before it. */
    fun now() = (System.currentTimeMillis() - t0).coerceAtLeast(0)

    fun note(s: String) { log += "[${now()} ms] $s" }

    private val ws = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { sock = webSocket; note("ws open") }
        override fun onMessage(webSocket: WebSocket, text: String) { frames += "[${now()} ms] $text" }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { drop(webSocket, "closed $code") }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { drop(webSocket, "failed: $t") }
    }

    private fun drop(w: WebSocket, why: String) { if (sock === w) sock = null; note("ws $why") }

    fun start() {
        srv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val u = request.requestUrl!!
                if (u.encodedPath == "/ws") {
                    note("ws upgrade device=${u.queryParameter("device")}")
                    return MockResponse().withWebSocketUpgrade(ws)
                }
                val f = File(dir, u.pathSegments.joinToString("/").ifEmpty { "index.html" })
                val ok = request.method == "GET" && f.isFile
                note("${request.method} ${request.path} ${if (ok) 200 else 404}")
                if (!ok) return MockResponse().setResponseCode(404)
                return MockResponse().setBody(Buffer().write(f.readBytes()))
                    .setHeader("Content-Type", URLConnection.guessContentTypeFromName(f.name) ?: "application/octet-stream")
            }
        }
        srv.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    /** Starts the clock and sends each message at its time, or once a socket is open. */
    fun play(sends: List<Pair<Long, String>>) {
        t0 = System.currentTimeMillis()
        thread(isDaemon = true, name = "server-script") {
            for ((at, text) in sends.sortedBy { it.first }) {
                while (true) {
                    val s = sock
                    if (now() >= at && s != null && s.send(text)) break
                    Thread.sleep(10)
                }
                note("sent ${text.take(120)}")
            }
        }
    }

    fun shutdown() = srv.shutdown()
}
