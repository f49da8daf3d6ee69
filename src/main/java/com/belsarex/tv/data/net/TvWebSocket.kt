package com.belsarex.tv.data.net

import android.os.Handler
import android.os.Looper
import com.belsarex.tv.data.model.TvState
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class TvWebSocket(
    private val baseUrl: String,
    private val tokenProvider: () -> String,
    private val onState: (TvState) -> Unit,
    private val onSync: (JSONObject) -> Unit,
    @Suppress("UNCHECKED_CAST")
    private val onMessage: (String, JSONObject) -> Unit = TvMessageHandler() as (String, JSONObject) -> Unit,
) {

    private val http: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(25, TimeUnit.SECONDS)   // 25초마다 ping — 킵얼라이브 유지
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    private var ws: WebSocket? = null
    // 실제로 열린(= 서버에 붙어 메시지를 받을 수 있는) 상태. ws!=null 만으로는 연결 여부를
    // 알 수 없다(open 대기 중에도 세팅됨).
    @Volatile private var isOpen = false
    var onRaw: ((String) -> Unit)? = null
    // 연결이 (재)오픈됐을 때 호출된다. 메인 스레드에서 불린다.
    var onOpenEvt: (() -> Unit)? = null
    // 소켓이 닫혔을 때(명시적 stop 제외) 호출된다. 메인 스레드에서 불린다.
    var onCloseEvt: (() -> Unit)? = null
    private var stopped = true
    private val main = Handler(Looper.getMainLooper())
    private var backoff = 2000L
    private val retry: Runnable = TvSocketTask(this, 3)

    // 마지막으로 받은 version · state · sync_media 원문을 기억해 두었다가 replay() 로 다시
    // 건네준다. auth 를 받으면 version · state 는 지운다.
    @Volatile private var lastVersion: String? = null
    @Volatile private var lastState: String? = null
    @Volatile private var lastSync: String? = null

    // Synchronized with the listener's checks and with reconnect() and kick(): a connect that fails
    // at once must still find ws set, and a failing socket cannot clear or re-schedule a new one.
    @Synchronized
    private fun open() {
        if (stopped) return
        val token = tokenProvider()
        // With no token yet, the connect attempt is retried on the backoff schedule.
        if (token.isEmpty()) { schedule(); return }
        val url = baseUrl.replace("https://", "wss://").replace("http://", "ws://") +
            "/ws?device=" + URLEncoder.encode(token, "UTF-8")
        val request = Request.Builder().url(url).build()
        ws = http.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                backoff = 2000L
                isOpen = true
                main.post(TvSocketTask(this@TvWebSocket, 0))
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Text that is not JSON is dropped here and never reaches onRaw.
                val msg = try { JSONObject(text) } catch (e: Exception) { return }
                when (msg.optString("type")) {
                    "version" -> lastVersion = text
                    "state"   -> lastState = text
                    "sync_media" -> lastSync = text
                    "auth"    -> { lastVersion = null; lastState = null }
                }
                // The check runs on the main thread, so text from a socket already replaced by
                // reconnect() or stop() is dropped instead of delivered.
                onRaw?.let { l -> main.post { if (ws === webSocket) l(text) } }
                when (msg.optString("type")) {
                    "state" -> msg.optJSONObject("state")?.let { js ->
                        (try { TvState.parse(js) } catch (e: Exception) { null })?.let { st -> main.post { onState(st) } }
                    }
                    "sync_media" -> main.post { onSync(msg) }
                    else -> main.post { onMessage(msg.optString("type"), msg) }
                }
            }
            // The server's close is answered, so the socket finishes closing and onClosed follows.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // Callbacks from a socket that reconnect() or stop() already detached are ignored,
                // so they never clear the new socket or schedule a second retry.
                synchronized(this@TvWebSocket) { if (ws === webSocket) {
                    isOpen = false
                    ws = null
                    main.post(TvSocketTask(this@TvWebSocket, 2))
                    schedule()
                } }
            }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(this@TvWebSocket) { if (ws === webSocket) {
                    isOpen = false
                    ws = null
                    main.post(TvSocketTask(this@TvWebSocket, 4))
                    schedule()
                } }
            }
        })
    }

    /** 지금 소켓을 끊고 backoff 를 되돌린 뒤 바로 다시 연다. 멈춘 상태면 아무것도 하지 않는다. */
    @Synchronized
    fun reconnect() {
        if (stopped) return
        val old = ws
        ws = null
        isOpen = false
        // ws is cleared before cancel, so the old socket's closing callbacks fail the identity
        // check.
        old?.cancel()
        main.post(TvSocketTask(this, 1))
        // A pending retry is removed so open() does not run twice.
        main.removeCallbacks(retry)
        backoff = 2000L
        open()
    }

    /** 마지막으로 받았던 version · state · sync_media 를 그 순서대로 그대로 건네준다. */
    fun replay(f: (String) -> Unit) {
        lastVersion?.let { f(it) }
        lastState?.let { f(it) }
        lastSync?.let { f(it) }
    }

    fun start() {
        stopped = false
        open()
    }

    /**
     * backoff 대기 없이 바로 붙는다. 멈춘 상태이거나 이미 소켓이 있으면 아무것도 하지
     * 않는다(중복 접속 금지).
     */
    @Synchronized
    fun kick() {
        if (stopped || ws != null) return
        main.removeCallbacks(retry)
        backoff = 2000L
        open()
    }

    fun stop() {
        stopped = true
        main.removeCallbacks(retry)
        ws?.cancel()
        ws = null
    }

    fun send(o: JSONObject) { ws?.send(o.toString()) }

    /** 소켓이 있고 실제로 열려 있는지. */
    val connected: Boolean
        get() = ws != null && isOpen

    /** 문자열을 그대로 보낸다. */
    fun sendRaw(text: String) {
        ws?.send(text)
    }

    private fun schedule() {
        if (stopped) return
        main.removeCallbacks(retry)
        main.postDelayed(retry, backoff)
        // The delay is taken before doubling: retries wait 2s, 4s, 8s, 16s, then 30s from then on,
        // until onOpen resets it.
        backoff = (backoff * 2).coerceAtMost(30000)
    }

    companion object {
        @JvmStatic fun invokeOpenEvt(s: TvWebSocket) { s.onOpenEvt?.invoke() }

        @JvmStatic fun invokeCloseEvt(s: TvWebSocket) { s.onCloseEvt?.invoke() }

        @JvmStatic fun invokeCloseEvtOnClosed(s: TvWebSocket) { s.onCloseEvt?.invoke() }

        @JvmStatic fun invokeRetry(s: TvWebSocket) { s.open() }

        @JvmStatic fun invokeCloseEvtOnFailure(s: TvWebSocket) { s.onCloseEvt?.invoke() }

        @JvmStatic fun ignoreMessage(type: String, msg: JSONObject): Unit? = Unit
    }
}
