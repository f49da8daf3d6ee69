/*
 * Drives TvWebSocket against a MockWebServer. The socket is built on first use with the server
 * URL, a token lambda read on each attempt, a state callback and a sync callback, and counters are
 * hooked to its open and close events. The tests check the device query built from the token,
 * which frames are forwarded and replayed, the retry backoff when there is no token or the server
 * goes away, and that a close from the server marks the socket disconnected. After each test the
 * socket is stopped before the server is shut down.
 */
package com.belsarex.tv.data.net

import android.os.Looper
import com.belsarex.tv.data.model.TvState
import java.time.Duration
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TvWebSocketTest {
    private val server = MockWebServer()
    private val states = ArrayList<TvState>()
    private val syncs = ArrayList<String>()
    /**
     * Holds a space and a slash so the request path shows how the query is encoded: the space
     * becomes + and the slash becomes %2F.
     */
    private var token = "tv 1/x"
    private var opens = 0
    private var closes = 0
    /**
     * The token lambda reads the field on every call, so a test can change token after the socket
     * exists.
     */
    private val ws by lazy {
        TvWebSocket(server.url("/").toString().trimEnd('/'), { token }, { states += it }, { syncs += it.optString("id") })
            .apply { onOpenEvt = { opens++ }; onCloseEvt = { closes++ } }
    }

    @After fun done() { ws.stop(); server.shutdown() }

    /**
     * Answers the next request with a WebSocket upgrade and runs f once the server side is open.
     */
    private fun upgrade(f: (WebSocket) -> Unit) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = f(webSocket)
    })

    /**
     * Polls the condition and idles the main looper between checks so callbacks posted there run,
     * failing after five seconds.
     */
    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!c()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    /**
     * The real sleep lets network work finish, then idleFor advances the looper's fake clock by ms
     * so any retry due within that time fires.
     */
    private fun idle(ms: Long) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }

    @Test fun connectsWithTokenAndForwardsFrames() {
        val frames = listOf("""{"type":"version","v":7}""", "not json",
            """{"type":"state","state":{"layout":{"cols":12}}}""", """{"type":"sync_media","id":"m1"}""", """{"type":"hello"}""")
        server.enqueue(upgrade { w -> frames.forEach { w.send(it) } })
        val raw = ArrayList<String>()
        ws.onRaw = { raw += it }
        ws.start()
        assertEquals("/ws?device=tv+1%2Fx", server.takeRequest().path)
        // Four of the five frames reach onRaw: only the non-JSON text is dropped.
        until { raw.size == 4 }
        assertEquals(frames - "not json", raw)
        assertEquals(listOf(12), states.map { it.cols })
        assertEquals(listOf("m1"), syncs)
        assertEquals(1, opens)
        // replay hands back the last version, state and sync in that order.
        val again = ArrayList<String>()
        // The hello frame is not among the replayed ones.
        ws.replay { again += it }
        assertEquals(listOf(frames[0], frames[2], frames[3]), again)
    }

    @Test fun reconnectsWithBackoff() {
        token = ""
        server.enqueue(upgrade { })
        // Without a token the attempt waits for the backoff.
        ws.start(); idle(1900)
        // 1.9 s of looper time is still under the first 2 s delay, so no request has reached the
        // server yet.
        assertEquals(0, server.requestCount)
        token = "t"
        // The extra 100 ms reaches the 2 s mark, and that retry reads the new token.
        idle(100); until { opens == 1 }
        assertEquals("/ws?device=t", server.takeRequest().path)
        // The server goes away: the dropped socket retries after 2 s, each failed attempt doubles.
        server.shutdown(); until { closes == 1 }
        // Each pair is the delay before a retry and the close count it should produce: 2 s, 4 s
        // and 8 s give 2, 3 and 4 closes.
        for ((wait, n) in listOf(2000L to 2, 4000L to 3, 8000L to 4)) {
            // Just before each delay ends the count is still one lower; 100 ms later it rises.
            idle(wait - 100); assertEquals(n - 1, closes)
            idle(100); until { closes == n }
        }
        // No retry opens a socket while the server stays down.
        assertEquals(1, opens)
    }

    @Test fun closeFromTheServerEndsTheSocket() {
        server.enqueue(upgrade { w -> w.close(1001, "restart") })
        ws.start()
        until { closes == 1 }
        // After the server's 1001 close, connected reads false.
        assertEquals(false, ws.connected)
    }
}
