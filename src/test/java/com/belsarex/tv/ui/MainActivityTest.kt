/*
 * Runs MainActivity end to end against a MockWebServer whose dispatcher upgrades /ws requests to a
 * WebSocket, recording each path, the server-side socket and every frame the app sends. It also
 * serves an APK, a wide and a square PNG, and 404 for everything else. Each test saves a token,
 * starts the activity with the server as baseUrl and waits until the status text is online and the
 * socket is open. It then pushes frames through sock or calls the page's NativeBridge, and checks
 * views, the last JavaScript evaluated in the WebView and the frames received. The main looper is
 * idled in small steps with real sleeps, so network threads and posted tasks both move forward.
 */
package com.belsarex.tv.ui

import android.content.Intent
import android.content.pm.PackageInstaller
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belsarex.tv.data.prefs.TvPreferences
import com.belsarex.tv.receiver.BootReceiver
import com.belsarex.tv.receiver.UpdateInstaller
import com.belsarex.tv.ui.nativeui.GoalView
import com.belsarex.tv.ui.nativeui.NativeEnv
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** MainActivity as a user runs it, against a mock server on 127.0.0.1 (page, files, WebSocket). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MainActivityTest {
    private val server = MockWebServer()
    /**
     * Copy-on-write lists, because the dispatcher adds to them on server threads while the test
     * reads them on its own thread.
     */
    private val wsPaths = CopyOnWriteArrayList<String>()
    private val frames = CopyOnWriteArrayList<String>()
    @Volatile private var sock: WebSocket? = null
    /**
     * Bodies start empty: setUp fills png and sq, and the update test fills apk before starting
     * the activity.
     */
    private var apk = ByteArray(0)
    private var png = ByteArray(0)
    private var sq = ByteArray(0)
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null when a
     * test starts no activity.
     */
    private var ctl: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = server.url("/").toString().trimEnd('/')

    @Before fun setUp() {
        // Encodes a blank ARGB bitmap of the given size as PNG bytes: 64x36 gives a wide image and
        // 36x36 a square one.
        fun png(w: Int, h: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        png = png(64, 36)
        sq = png(36, 36)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val p = request.path ?: ""
                return when {
                    p.startsWith("/ws") -> {
                        wsPaths += p
                        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) { sock = webSocket }
                            override fun onMessage(webSocket: WebSocket, text: String) { frames += text }
                        })
                    }
                    // throttleBody sends 8192 bytes every 10 ms, so a 1,000,000-byte APK takes
                    // about 122 chunks, roughly 1.2 s, which leaves the progress text time to
                    // show.
                    p == "/app.apk" -> MockResponse().setBody(Buffer().write(apk)).throttleBody(8192, 10, TimeUnit.MILLISECONDS)
                    p == "/p.png" -> MockResponse().setBody(Buffer().write(png))
                    p == "/sq.png" -> MockResponse().setBody(Buffer().write(sq))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Port 0 picks a free port; base reads it back from the server URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After fun tearDown() {
        ctl?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    /**
     * online=false skips the wait, for tests that start without a token and expect no connection.
     */
    private fun start(token: String = "tok1", online: Boolean = true): MainActivity {
        TvPreferences(app).saveDeviceToken(token)
        ctl = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("baseUrl", base)).setup()
        val a = ctl!!.get()
        // Waiting for sock as well as the status ensures the server side can already send frames.
        if (online) assertTrue(idle { a.statusView.text == "Çevrimiçi" && sock != null })
        return a
    }

    /** Runs the main looper (its clock too) until [ok] holds. */
    private fun idle(ms: Long = 8000, ok: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // idleFor moves the fake clock 20 ms per step so delayed tasks fire, and the short
            // real sleep lets network threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (ok()) return true
            Thread.sleep(5)
        }
        // One last check after the deadline, so a condition met on the final step still counts.
        return ok()
    }

    /**
     * Returns an empty string when no script has run yet, so equals and startsWith checks fail
     * plainly instead of throwing.
     */
    private fun js(a: MainActivity) = shadowOf(a.binding.webView).lastEvaluatedJavascript ?: ""
    private fun bridge(a: MainActivity) =
        shadowOf(a.binding.webView).getJavascriptInterface("NativeBridge") as MainActivity.NativeBridge
    private fun send(o: String) = sock!!.send(o)
    /**
     * A state with native widgets on and two cells, info and clock; extra is spliced in after
     * layout inside the state object.
     */
    private fun state(extra: String = "") =
        """{"type":"state","state":{"nativeWidgets":true,"layout":{"widgets":[{"type":"info","x":0,"y":0,"w":12,"h":12},{"type":"clock","x":12,"y":0,"w":6,"h":4}]}$extra}}"""
    /**
     * Parses every frame the app sent and keeps those of the given type.
     */
    private fun framesOf(type: String) = frames.map { JSONObject(it) }.filter { it.optString("type") == type }

    @Test fun startLoadsPageWithTokenAndConnects() {
        val a = start()
        val wv = shadowOf(a.binding.webView)
        // The page URL carries the token as the device query.
        assertEquals("$base/?device=tok1", wv.lastLoadedUrl)
        assertNotNull(wv.getJavascriptInterface("NativeBridge"))
        assertEquals(base, NativeEnv.base)
        assertEquals(listOf("/ws?device=tok1"), wsPaths)
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // layers bottom to top
        val root = a.binding.rootContainer
        assertEquals(listOf(a.binding.imageView, a.photoB, a.binding.playerView, a.binding.webView, a.nativeGrid),
            (0..4).map { root.getChildAt(it) })
    }

    @Test fun savedTokenReconnectsAndEnvSwitchUsesTestToken() {
        // With an empty saved token, no socket request is made until the page hands one over.
        val a = start(token = "", online = false)
        assertTrue(wsPaths.isEmpty())
        bridge(a).saveToken("tok2")
        assertTrue(idle { a.statusView.text == "Çevrimiçi" })
        assertEquals("/ws?device=tok2", wsPaths.last())
        // Writes the test-environment token straight into the prefs file so that switchEnv has one
        // to use.
        app.getSharedPreferences(TvPreferences.PREF_NAME, 0).edit().putString(TvPreferences.KEY_DEVICE_TOKEN_TEST, "tokT").commit()
        bridge(a).switchEnv()
        assertTrue(idle { wsPaths.last() == "/ws?device=tokT" })
        assertTrue(a.prefs.isTest)
        assertEquals("$base/?device=tokT", shadowOf(a.binding.webView).lastLoadedUrl)
        // A second switch goes back to the token saved earlier.
        bridge(a).switchEnv()
        assertTrue(idle { wsPaths.last() == "/ws?device=tok2" })
    }

    @Test fun framesReachPageAndSocketReconnects() {
        val a = start()
        // The server clock is put one minute ahead, so the offset NativeEnv derives from now
        // should be about 60,000 ms; the range allows for delays.
        val now = System.currentTimeMillis() + 60_000
        send("""{"type":"sync_media","id":"x","remain":1000,"elapsed":0,"now":$now}""")
        assertTrue(idle { NativeEnv.srvOff in 50_000..70_000 })
        send("""{"type":"hello","n":1}""")
        // Frames reach the page as an onTvMessage call carrying the raw JSON.
        assertTrue(idle { js(a) == """window.onTvMessage && window.onTvMessage({"type":"hello","n":1})""" })
        // a reloaded page asks again and gets the last sync
        bridge(a).attachWs()
        assertTrue(js(a).startsWith("""window.onTvMessage && window.onTvMessage({"type":"sync_media""""))
        // reconnectWs drops the socket, and the status is checked before the reconnect completes.
        bridge(a).reconnectWs()
        // tasks run one by one: the hello frame's own task may still be queued before the close
        repeat(5) { if (a.statusView.text != "Çevrimdışı") shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals("Çevrimdışı", a.statusView.text)
        // Going offline is told to the page with onTvOnline(false), and with true once the new
        // socket opens.
        assertEquals("window.onTvOnline && window.onTvOnline(false)", js(a))
        // A second /ws request shows that a new connection was made.
        assertTrue(idle { a.statusView.text == "Çevrimiçi" && wsPaths.size == 2 })
        assertEquals("window.onTvOnline && window.onTvOnline(true)", js(a))
    }

    @Test fun stateBuildsNativeGridAndBlockedShowsOverlay() {
        val a = start()
        send(state())
        // One child view for each widget in the layout.
        assertTrue(idle { a.nativeGrid.childCount == 2 })
        assertEquals(View.VISIBLE, a.nativeGrid.visibility)
        assertEquals("""window.onTvNative && window.onTvNative(["info","clock"])""", js(a))
        assertEquals(View.GONE, a.overlayView.visibility)
        // Adding blocked to the state shows its message over the screen, empties the grid and
        // tells the page that no native widgets remain.
        send(state(""","blocked":"Abonelik sona erdi""""))
        assertTrue(idle { a.overlayView.visibility == View.VISIBLE })
        assertEquals("Abonelik sona erdi", a.overlayText.text.toString())
        assertEquals(0, a.nativeGrid.childCount)
        assertEquals("window.onTvNative && window.onTvNative([])", js(a))
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun playlistShowsPhotoThenVideoAndReportsEach() {
        val a = start()
        // Image p1 plays for 1 s, then video v1 for 3 s, with a 0.4 s crossfade and no gap after
        // the video.
        send("""{"type":"state","state":{"xfadeSec":0.4,"videoGapSec":0,"videos":[
            {"id":"p1","type":"image","url":"/p.png","dur":1},{"id":"v1","type":"video","url":"/v.mp4","dur":3}]}}""")
        assertTrue(idle { a.photoB.visibility == View.VISIBLE && a.photoB.drawable != null })
        assertTrue(idle { a.binding.playerView.visibility == View.VISIBLE && a.binding.playerView.alpha == 1f })
        // p1 has already been reported by the time the video is fully visible.
        assertTrue(framesOf("report").any { it.getString("id") == "p1" })
        assertTrue(idle { a.photoB.visibility == View.GONE })
        // the clip ends, then the next boundary reports the video
        assertTrue(idle { framesOf("report").any { it.getString("id") == "v1" } })
        // Either photo layer may show when the playlist wraps back to the image.
        assertTrue(idle { a.photoB.visibility == View.VISIBLE || a.binding.imageView.visibility == View.VISIBLE })
        assertTrue(idle { a.binding.playerView.visibility == View.GONE })
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun pageImageGetsBackdropWhenLetterboxedAndFailureIsReported() {
        val a = start()
        // A 36x36 image on a 16:9 screen leaves bars, so it is drawn FIT_CENTER over a background.
        bridge(a).showImage("/sq.png", "logo", "menu")
        assertTrue(idle { js(a) == "window.onTvImageShown && window.onTvImageShown(" + JSONObject.quote("/sq.png") + ")" })
        assertEquals(View.VISIBLE, a.photoB.visibility)
        assertEquals(ImageView.ScaleType.FIT_CENTER, a.photoB.scaleType)
        assertNotNull(a.photoB.background)
        // A 404 calls onTvImageFailed with the two labels passed in and leaves the image layer
        // hidden.
        bridge(a).showImage("/none.png", "logo", "menu")
        assertTrue(idle { js(a) == "window.onTvImageFailed && window.onTvImageFailed(\"logo\",\"menu\")" })
        assertEquals(View.GONE, a.binding.imageView.visibility)
    }

    @Test fun posterGoesToPageInMediaLanguage() {
        val a = start()
        // A poster item goes to the page rather than to a native view, with the media language as
        // its last argument, tr before any change.
        send("""{"type":"state","state":{"videos":[{"id":"k1","type":"poster","title":"Menü"}]}}""")
        assertTrue(idle { js(a).startsWith("window.onTvPoster") })
        assertTrue(js(a).endsWith(""","tr")"""))
        // Changing the language redraws the poster that is showing, now in en.
        bridge(a).setMediaLang("en")
        assertTrue(idle { js(a).startsWith("window.onTvPoster") && js(a).endsWith(""","en")""") })
        assertTrue(js(a).contains(""""id":"k1""""))
    }

    @Test fun bigCardWaitsForStateThenShowsAndHides() {
        val a = start()
        bridge(a).showBig("""{"cfg":{"style":"arena"},"m":{"home":"Galatasaray","away":"Fenerbahçe"},"tm":"20:00"}""")
        // Before any state arrives, the card stays invisible.
        assertEquals(View.INVISIBLE, a.bigView.visibility)
        send(state())
        assertTrue(idle { a.bigView.visibility == View.VISIBLE })
        // NativeEnv.ctx names the overlay that is up: big while the card shows, empty after it is
        // hidden.
        assertEquals("big", NativeEnv.ctx)
        // Waits for layout to give the last child a width.
        assertTrue(idle { a.bigView.childCount > 0 && a.bigView.getChildAt(a.bigView.childCount - 1).width > 0 })
        bridge(a).hideBig()
        assertTrue(idle { a.bigView.visibility == View.INVISIBLE })
        assertEquals("", NativeEnv.ctx)
    }

    @Test fun breakingBannerShowsTextAndIsRemoved() {
        val a = start()
        bridge(a).showBreaking("Maç ertelendi")
        // The banner is added to rootContainer, and its second child holds the text.
        val b = a.breakingView!!
        assertEquals("Maç ertelendi", (b.getChildAt(1) as TextView).text.toString())
        // It sits below the status view in drawing order.
        assertTrue(a.binding.rootContainer.indexOfChild(b) < a.binding.rootContainer.indexOfChild(a.statusView))
        bridge(a).showBreaking("Yeni saat 21:00")
        // A second call changes the text without adding another LinearLayout.
        assertEquals(1, (0 until a.binding.rootContainer.childCount).count { a.binding.rootContainer.getChildAt(it) is LinearLayout })
        bridge(a).hideBreaking()
        assertTrue(idle { a.breakingView == null })
        assertEquals(-1, a.binding.rootContainer.indexOfChild(b))
    }

    @Test fun campaignCardShowsAndHides() {
        val a = start()
        send(state())
        // showCamp is called only after a state has arrived.
        assertTrue(idle { a.lastState != null })
        bridge(a).showCamp("""{"style":"emerald","title":"2 al 1 öde","qr":"https://x.example"}""")
        assertEquals(View.VISIBLE, a.campView.visibility)
        assertEquals("camp", NativeEnv.ctx)
        assertTrue(a.campView.childCount > 0)
        bridge(a).hideCamp()
        assertTrue(idle { a.campView.visibility == View.GONE })
    }

    @Test fun goalOverlayShowsOnInfoCell() {
        val a = start()
        send(state())
        assertTrue(idle { a.nativeGrid.childCount == 2 })
        bridge(a).showGoal("""{"home":"GS","away":"FB","hs":1,"as":0,"scorer":"Icardi","min":"45"}""")
        // The goal overlay is a GoalView inside the grid, found as its only instance.
        val g = (0 until a.nativeGrid.childCount).map { a.nativeGrid.getChildAt(it) }.filterIsInstance<GoalView>().single()
        assertEquals(View.VISIBLE, g.visibility)
        assertEquals("goal", NativeEnv.ctx)
        bridge(a).hideGoal()
        assertEquals(View.GONE, g.visibility)
        assertEquals("", NativeEnv.ctx)
    }

    @Test fun updateDownloadsWithProgressAndInstalls() {
        // Each byte is its index truncated to a byte, so a reordered or cut-off download would not
        // match.
        apk = ByteArray(1_000_000) { it.toByte() }
        val a = start()
        val seen = LinkedHashSet<String>()
        bridge(a).startUpdate("$base/app.apk")
        val pi = a.packageManager.packageInstaller
        // Records every update text seen while waiting up to 20 s for an install session to exist.
        assertTrue(idle(20_000) { seen += a.updateView.text.toString(); pi.allSessions.isNotEmpty() })
        assertTrue(seen.toString(), seen.any { it.startsWith("İndiriliyor %") })
        // the provider of the manifest serves the downloaded APK
        val uri = android.net.Uri.parse("content://com.belsarex.tv.update/update.apk")
        assertArrayEquals(apk, app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        // isUpdating is false once the download has been handed to the installer.
        assertFalse(a.isUpdating)
        // Robolectric's session answers the commit itself, with no status extra
        assertTrue(idle { a.updateView.text == "Yüklenemedi: kod 1" })
        // a real installer's answer comes back the same way, with its status
        app.sendBroadcast(Intent(UpdateInstaller.ACTION).setPackage(app.packageName)
            .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        assertTrue(idle { a.updateView.text == "Yüklendi, uygulama yeniden açılıyor…" })
        // The same text reaches the page through onTvUpdate.
        assertEquals("window.onTvUpdate && window.onTvUpdate(\"Yüklendi, uygulama yeniden açılıyor…\")", js(a))
    }

    @Test fun failedDownloadReportsAndAllowsRetry() {
        val a = start()
        bridge(a).startUpdate("$base/missing.apk")
        // A 404 for the APK shows a failure text and clears isUpdating, so startUpdate can be
        // called again.
        assertTrue(idle { a.updateView.text.startsWith("İndirilemedi:") })
        assertFalse(a.isUpdating)
    }

    @Test fun bootStartsMainActivity() {
        // A broadcast other than boot completed starts nothing.
        BootReceiver().onReceive(app, Intent("android.intent.action.SCREEN_ON"))
        assertNull(shadowOf(app).nextStartedActivity)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val i = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a receiver.
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun captureAnswersPage() {
        val a = start()
        bridge(a).capture()
        assertTrue(idle { js(a).startsWith("window.onTvCapture") })
        // Wraps the argument in brackets so JSONArray can parse the quoted Base64 string.
        val b64 = JSONArray("[" + js(a).substringAfter("onTvCapture(").removeSuffix(")") + "]").getString(0)
        // Decoding proves the payload is a valid Base64-encoded image.
        val bmp = BitmapFactory.decodeByteArray(Base64.decode(b64, 0), 0, Base64.decode(b64, 0).size)
        assertEquals(960, bmp.width)
    }

    @Test fun statsAnswerPageWhichSendsItsOwnFrame() {
        val a = start()
        // sysStats answers the page synchronously with JSON.
        val s = JSONObject(bridge(a).sysStats())
        assertTrue(s.getInt("cores") >= 1)
        val frame = JSONObject().put("type", "stats").put("stats", s).toString()
        // wsSend passes the page's text to the server unchanged, as the equality with frames
        // shows.
        bridge(a).wsSend(frame)
        assertTrue(idle { frames.isNotEmpty() })
        assertEquals(listOf(frame), frames)
    }

    @Test fun billingEventsReachPage() {
        val a = start()
        a.onBillingEvent("purchase", "sku1", "tokX")
        // Billing events reach the page as onTvBilling with the event kind and the two values
        // under a and b.
        assertTrue(idle { js(a) == """window.onTvBilling && window.onTvBilling("purchase",{"a":"sku1","b":"tokX"})""" })
        // With no purchases, entitlements holds empty keys and items lists.
        assertEquals("""{"keys":[],"items":[]}""", bridge(a).entitlements())
    }

    @Test fun trafficScriptRunsAndPlayerHasAudioFocusAttributes() {
        val a = start()
        bridge(a).trafficJs("drawTraffic(3)")
        // trafficJs evaluates the given script exactly as it is passed.
        assertEquals("drawTraffic(3)", js(a))
        assertNotNull(a.exoPlayer!!.audioAttributes)
    }
}
