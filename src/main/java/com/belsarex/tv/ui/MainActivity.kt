/*
 * Runs a full-screen TV display as stacked layers: two photo views, an ExoPlayer view, a WebView
 * page, a native grid and card, banner and status overlays. A socket built in startWs delivers
 * states, messages and open/close events, and applyTvState stores each state, drives the grid,
 * media engine, ticker and any open card, then releases actions that were waiting for a first
 * state. The page calls back through NativeBridge, whose methods hop onto the UI thread and into
 * the companion helpers. Counters for video, photo, media and capture generations let delayed
 * posts, image loads and pixel copies notice they are stale and do nothing.
 */
package com.belsarex.tv.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import coil.imageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import com.belsarex.tv.BuildConfig
import com.belsarex.tv.ResourceIds
import com.belsarex.tv.billing.PlayBillingManager
import com.belsarex.tv.data.model.TvState
import com.belsarex.tv.data.net.ApiClient
import com.belsarex.tv.data.net.TvWebSocket
import com.belsarex.tv.data.prefs.TvPreferences
import com.belsarex.tv.databinding.ActivityMainBinding
import com.belsarex.tv.player.MediaCache
import com.belsarex.tv.receiver.UpdateBus
import com.belsarex.tv.receiver.UpdateInstaller
import com.belsarex.tv.receiver.UpdateProvider
import com.belsarex.tv.ui.nativeui.BigArenaView
import com.belsarex.tv.ui.nativeui.CampView
import com.belsarex.tv.ui.nativeui.MediaEngine
import com.belsarex.tv.ui.nativeui.MediaHost
import com.belsarex.tv.ui.nativeui.NativeEnv
import com.belsarex.tv.ui.nativeui.NativeGridView
import com.belsarex.tv.ui.nativeui.NativeGridViewKt
import com.belsarex.tv.ui.nativeui.TickerWidget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

/** Told when a media item really became visible. */
fun interface MediaShownCallback { fun notifyMediaShown() }

/** Work kept until its precondition (a first state) holds. */
fun interface PendingAction { fun run() }

/** The screen: page, socket, native grid, media layers and overlays. */
@Suppress("UNCHECKED_CAST")
class MainActivity : Activity(), MediaHost {
    lateinit var binding: ActivityMainBinding
    /**
     * Built lazily on first read; currentBaseUrl already reads it during onCreate.
     */
    val prefs: TvPreferences by lazy(MainActivityCallable(this, 0) as () -> TvPreferences)
    val apiClient = ApiClient()
    /**
     * Main-looper handler for all delayed UI work; onDestroy removes every callback still queued
     * on it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Cancelled in onDestroy, which also cancels an update download or install launched in it.
     */
    private val scope = MainScope()

    var ws: TvWebSocket? = null
    lateinit var mediaEngine: MediaEngine
    lateinit var nativeGrid: NativeGridView
    lateinit var billing: PlayBillingManager
    var lastState: TvState? = null
    /**
     * Actions that need lastState: showBigNow and showCampNow queue here before any state exists,
     * and applyTvState posts and clears all of them.
     */
    private val waitState = ArrayList<PendingAction>()
    /**
     * Set by onPageFinished or the page's own pageReady call and cleared by reloadPage;
     * pageBoundary answers an empty string while it is false.
     */
    var pageReady = false
    /**
     * Posted 30 s after each reloadPage; it is removed before being posted again, so at most one
     * is pending.
     */
    private val pageCheck = MainActivityTask(this, 16)

    // media layers
    var exoPlayer: ExoPlayer? = null
    /**
     * Set by playVideo and cleared whenever the video is hidden, dropped or revealed.
     */
    var mediaFirstFrame: (() -> Any?)? = null
    /**
     * Bumped by playVideo and hideExoNow; finishVideoStart and dropVideoIfCurrent return early
     * when their captured value no longer equals it.
     */
    var videoGen = 0
    /**
     * Bumped by each showPhoto and by hideImageNow, which turns the valid() check of any older
     * load false.
     */
    var photoGen = 0
    /**
     * Bumped by current(); doneIfCurrent answers a poster only while its captured value still
     * matches.
     */
    var mediaGen = 0
    /**
     * loadPhoto picks the view opposite to this flag as its target, so the new image is loaded
     * into the layer not currently on top.
     */
    var photoTop = false
    /**
     * 0 disables the backdrop behind letterboxed photos; setBackdropNow changes it from the page.
     */
    var backdropMode = 1
    /**
     * Set by current() and sent to the page by mediaShown.
     */
    var currentMediaId = ""
    lateinit var photoB: ImageView
    /**
     * The last photo request; disposed by the next loadPhoto and by hideImageNow.
     */
    private var photoReq: Disposable? = null

    // overlays
    lateinit var bigView: BigArenaView
    /**
     * JSON of the open big card; applyTvState rebinds it to each new state and hideBigNow clears
     * it.
     */
    var bigJson: String? = null
    /**
     * Same role for the camp card, cleared by hideCampNow.
     */
    var campJson: String? = null
    lateinit var campView: CampView
    /**
     * Built by the first showBreakingNow and nulled again by removeBreakingView.
     */
    var breakingView: LinearLayout? = null
    lateinit var statusView: TextView
    lateinit var overlayView: FrameLayout
    lateinit var overlayText: TextView
    lateinit var updateView: TextView
    var tickerWidget: TickerWidget? = null

    /**
     * Set when an update download starts; a later startUpdateFromUrl only shows a message while it
     * is true.
     */
    var isUpdating = false
    /**
     * Bumped on the main thread at the start of each capture; copyWindow ignores calls carrying an
     * older value.
     */
    @Volatile var captureGeneration = 0
    /**
     * copyWindow moves it from the value read when the capture started to one above, so only the
     * first of the surface listener and the watchdog copies the window.
     */
    val captureStep = AtomicInteger()

    /** Billing events go to the page. */
    val onBillingEvent: (String, String, String) -> Unit = { e, a, b ->
        runOnUiThread(StringPayloadTask(this, e, JSONObject().put("a", a).put("b", b), 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.insetsController?.hide(WindowInsets.Type.systemBars())
        // The base address is set before any view, the player or the media engine is built.
        NativeEnv.base = currentBaseUrl()
        buildViews()
        setupPlayer()
        mediaEngine = MediaEngine(this)
        // The page is loaded only after mediaEngine and nativeGrid exist, since bridge calls such
        // as showImage and showGoal reach them.
        setupPage()
        // Cleared again in onDestroy so the bus stops calling into this activity.
        UpdateBus.INSTANCE.onStatus = ActivityResultMapper(2, this)
        billing = PlayBillingManager(this, onBillingEvent)
        billing.start()
        startWs()
    }

    override fun onResume() {
        super.onResume()
        // Nudges the socket on every return to the foreground, as syncNow does when it is not
        // connected.
        ws?.kick()
    }

    override fun onDestroy() {
        ws?.stop(); ws = null
        mediaEngine.stop()
        nativeGrid.clear()
        tickerWidget?.release()
        exoPlayer?.release(); exoPlayer = null
        UpdateBus.INSTANCE.onStatus = null
        billing.release()
        // Drops every pending post, such as the page check, the 4 s first-frame fallback, delayed
        // video drops and the backdrop timeout, so none reaches a destroyed view.
        handler.removeCallbacksAndMessages(null)
        scope.cancel()
        // The WebView is destroyed last, after the socket, grid, player and billing are released.
        binding.webView.destroy()
        super.onDestroy()
    }

    /** The launch extra wins, else the env's address. */
    fun currentBaseUrl(): String = (intent?.getStringExtra("baseUrl")
        ?: if (prefs.isTest) BuildConfig.TEST_URL else BuildConfig.BASE_URL).trimEnd('/')

    /**
     * The device token is URL-encoded as UTF-8 so any character survives the query; the base has
     * already lost trailing slashes, so "/?device=" is never doubled.
     */
    fun pageUrl(): String = currentBaseUrl() + "/?device=" + URLEncoder.encode(prefs.deviceToken, "UTF-8")

    /**
     * The script's result is dropped; every caller guards its window hook with && so a page
     * without that hook ignores the call.
     */
    fun js(s: String) = binding.webView.evaluateJavascript(s, null)

    /**
     * Sizes are raw pixels; callers pass multiples of vh.
     */
    private fun text(size: Float, color: Int) = TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size); setTextColor(color)
    }

    private fun buildViews() {
        val root = binding.rootContainer
        // One percent of screen height in pixels: on a 1080-pixel-high screen vh is 10.8, so the
        // status badge text is 2.2 × 10.8 = 23.76 px.
        val vh = resources.displayMetrics.heightPixels / 100f
        // A lambda so each addView gets its own LayoutParams instance.
        val full = { ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        // Layers bottom to top: photo A, photo B, player, page, grid, overlays.
        photoB = ImageView(this).apply { visibility = View.GONE }
        binding.imageView.visibility = View.GONE
        // Inserting at imageView's index plus one keeps photoB directly above imageView.
        root.addView(photoB, root.indexOfChild(binding.imageView) + 1, full())
        nativeGrid = NativeGridView(this)
        // Added without an index, so it sits above every layer already in the container.
        root.addView(nativeGrid, full())
        // Hidden as INVISIBLE, so it keeps its size and bind() builds at once, not inside a layout pass.
        bigView = BigArenaView(this).apply { visibility = View.INVISIBLE }
        root.addView(bigView, full())
        campView = CampView(this).apply { visibility = View.GONE }
        root.addView(campView, full())
        statusView = text(2.2f * vh, getColor(ResourceIds.color.text_white)).apply {
            setBackgroundResource(ResourceIds.drawable.bg_badge_rounded)
            setPadding((1.5f * vh).toInt(), (0.6f * vh).toInt(), (1.5f * vh).toInt(), (0.6f * vh).toInt())
            text = "Bağlanıyor…"
        }
        // The status badge hangs in the top-end corner with 2 vh margins on top and both sides.
        root.addView(statusView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply { setMargins((2 * vh).toInt(), (2 * vh).toInt(), (2 * vh).toInt(), 0) })
        overlayText = text(4f * vh, getColor(ResourceIds.color.text_white)).apply {
            gravity = Gravity.CENTER
            setBackgroundResource(ResourceIds.drawable.bg_card_rounded)
            setPadding((4 * vh).toInt(), (3 * vh).toInt(), (4 * vh).toInt(), (3 * vh).toInt())
        }
        overlayView = FrameLayout(this).apply {
            setBackgroundColor(getColor(ResourceIds.color.bg_dark)); visibility = View.GONE
            addView(overlayText, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        // A full-screen dark layer above grid and cards; applyTvState shows it while a state is
        // blocked.
        root.addView(overlayView, full())
        updateView = text(2.4f * vh, getColor(ResourceIds.color.accent_gold)).apply {
            setBackgroundResource(ResourceIds.drawable.bg_badge_rounded); visibility = View.GONE
            setPadding((1.5f * vh).toInt(), (0.6f * vh).toInt(), (1.5f * vh).toInt(), (0.6f * vh).toInt())
        }
        // The update badge sits bottom-centre, 3 vh above the bottom edge.
        root.addView(updateView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = (3 * vh).toInt() })
    }

    private fun setupPlayer() {
        val p = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(MediaCache.buildCacheDataSourceFactory(this)))
            .build()
        p.addListener(ExoPlayerListener(this))
        // With repeat off each item ends instead of looping, so the player reaches its ended
        // state.
        p.repeatMode = Player.REPEAT_MODE_OFF
        binding.playerView.player = p
        binding.playerView.useController = false
        // A transparent shutter lets the photo layers below show through while no frame is drawn.
        binding.playerView.setShutterBackgroundColor(Color.TRANSPARENT)
        // The last frame stays on screen while the player is reset between items.
        binding.playerView.setKeepContentOnPlayerReset(true)
        // Stays hidden until playVideo shows it.
        binding.playerView.visibility = View.GONE
        exoPlayer = p
        // Posts the same task kind as the bridge's initAudioFocus.
        handler.post(MainActivityTask(this, 1))
    }

    private fun setupPage() {
        val wv = binding.webView
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        // Page media may start without a user gesture.
        wv.settings.mediaPlaybackRequiresUserGesture = false
        // Transparent, so the player and photo layers below show through the page.
        wv.setBackgroundColor(Color.TRANSPARENT)
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) { pageReady = true }
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                // Posts the same task kind as the bridge's reloadPage; returning true tells the
                // WebView the app handled the lost renderer, so the app is not killed with it.
                handler.post(MainActivityTask(this@MainActivity, 15)); return true
            }
        }
        wv.webChromeClient = WebChromeClient()
        // The page reaches these methods as window.NativeBridge.
        wv.addJavascriptInterface(NativeBridge(this), "NativeBridge")
        // Loads pageUrl and arms the 30 s page check.
        reloadPage(this)
    }

    fun startWs() {
        // Any previous socket is stopped first, so only one stays active.
        ws?.stop()
        val w = TvWebSocket(currentBaseUrl(), MainActivityCallable(this, 1) as () -> String,
            ActivityResultMapper(3, this) as (TvState) -> Unit, ActivityResultMapper(4, this) as (JSONObject) -> Unit)
        w.onOpenEvt = MainActivityCallable(this, 2) as () -> Unit
        w.onCloseEvt = MainActivityCallable(this, 3) as () -> Unit
        w.onRaw = ActivityResultMapper(5, this) as (String) -> Unit
        ws = w
        w.start()
    }

    /** The page draws the ticker unless NATIVE_TICKER is on; then it sits on its grid cells. */
    fun bindTicker(st: TvState) {
        // Only the first widget of type "ticker" is used.
        val spec = st.widgets.firstOrNull { it.type == "ticker" }
        val root = binding.rootContainer
        // No ticker spec, or a blocked state, releases and removes any existing widget.
        if (spec == null || st.blocked != null) { tickerWidget?.let { it.release(); root.removeView(it) }; tickerWidget = null; return }
        val m = resources.displayMetrics
        // Grid cells map to pixels by integer math, multiplying before dividing: on 1920×1080 with
        // 12 columns and 6 rows, a spec at x 0, y 5, w 12, h 1 becomes 1920×180 px with a 900 px
        // top margin.
        val lp = FrameLayout.LayoutParams(m.widthPixels * spec.w / st.cols, m.heightPixels * spec.h / st.rows).apply {
            leftMargin = m.widthPixels * spec.x / st.cols; topMargin = m.heightPixels * spec.y / st.rows
        }
        // Created once and inserted just above nativeGrid, so it draws over the grid but under the
        // cards and overlays added after it.
        val t = tickerWidget ?: TickerWidget(this).also { tickerWidget = it; root.addView(it, root.indexOfChild(nativeGrid) + 1, lp) }
        // Set again on every call because an existing widget may still hold the previous cell.
        t.layoutParams = lp
        t.bind(spec, st, m.heightPixels / 100f)
    }

    /**
     * The callback reads currentMediaId when it runs, not when it is posted.
     */
    private fun mediaShown() = handler.post(MainActivityRunnable(0, MediaShownCallback {
        js("window.onTvMediaShown && window.onTvMediaShown(" + JSONObject.quote(currentMediaId) + ")")
    }))

    // ---- MediaHost ----
    override fun online(): Boolean = ws?.connected == true

    override fun pageBoundary(onDone: (String) -> Unit) {
        // Before the page is ready the answer is an empty string, without running any script.
        if (!pageReady) { onDone(""); return }
        // evaluateJavascript hands back a JSON value, so a string result arrives wrapped in quotes
        // that trim('"') strips; a page without the hook returns '' and gives an empty string.
        binding.webView.evaluateJavascript("window.onTvBoundary ? window.onTvBoundary() : ''") { r -> onDone((r ?: "").trim('"')) }
    }

    override fun playVideo(url: String, ms: Long) {
        val p = exoPlayer ?: return
        // The new generation voids any pending reveal or drop from the previous video.
        val gen = ++videoGen
        // Handed to both the first-frame call and the 4 s fallback, so each can see whether the
        // other already ran.
        val ref = Ref.BooleanRef()
        mediaFirstFrame = ActivityCall(ref, gen, this, false)
        binding.playerView.animate().cancel()
        // The view is visible but transparent, so the surface can render before the fade-in
        // reveals it.
        binding.playerView.alpha = 0f
        binding.playerView.visibility = View.VISIBLE
        // ms is the start position of the new item.
        p.setMediaItem(MediaItem.fromUri(NativeEnv.url(url)), ms)
        p.prepare()
        p.play()
        // Some devices never report a rendered first frame.
        handler.postDelayed({ ActivityCall(ref, gen, this, true).invoke() }, 4000)
    }

    override fun release() {
        NativeBridge.hideExoNow(this)
        hideImageNow(this)
        js("window.onTvMediaClear && window.onTvMediaClear()")
    }

    override fun report(id: String, sec: Int) {
        // Sends a frame shaped like {"type":"report","id":…,"sec":…}.
        ws?.send(JSONObject().put("type", "report").put("id", id).put("sec", sec))
    }

    override fun showPhoto(url: String, onDone: (Boolean) -> Unit) {
        // The valid lambda turns false once another showPhoto or hideImageNow bumps photoGen.
        val gen = ++photoGen
        loadPhoto(url, { gen == photoGen }, {
            // On success a visible video is faded out first, then the host hears true and the page
            // is told the media is shown; a failed load only answers false.
            if (binding.playerView.visibility == View.VISIBLE) NativeBridge.hideExoNow(this)
            onDone(true); mediaShown()
        }, { onDone(false) }, mediaEngine.xfadeMs)
    }

    override fun showPoster(data: JSONObject, lang: String, onDone: (Boolean) -> Unit) {
        // The two posts run in order: first the poster goes to the page, then onDone is checked
        // against mediaGen as read now.
        handler.post(StringPayloadTask(this, data.toString(), lang, 0))
        handler.post(ActivityLaunchTask(mediaGen, this, onDone))
    }

    override fun showWeb(web: JSONObject) {
        NativeBridge.hideExoNow(this)
        hideImageNow(this)
        // web is written out as a JSON object literal straight into the call.
        js("window.onTvWeb && window.onTvWeb($web)")
    }

    override fun current(id: String) {
        // Bumping mediaGen makes any poster answer still waiting for the previous item silent.
        currentMediaId = id
        mediaGen++
        js("window.onTvMediaCurrent && window.onTvMediaCurrent(" + JSONObject.quote(id) + ")")
    }

    fun notifyVideoEnded() {
        // Only forwarded while native media is on and the engine is running.
        if (NativeGridViewKt.NATIVE_MEDIA && mediaEngine.running) mediaEngine.onVideoEnded()
    }

    /** True when the media nearly fills the view (crop under ~13%). */
    fun wantCover(mediaW: Int, mediaH: Int, viewW: Int, viewH: Int): Boolean {
        // An unmeasured view (zero width or height) falls back to the display size.
        val w = if (viewW > 0 && viewH > 0) viewW else resources.displayMetrics.widthPixels
        val h = if (viewW > 0 && viewH > 0) viewH else resources.displayMetrics.heightPixels
        if (mediaW <= 0 || mediaH <= 0 || w <= 0 || h <= 0) return false
        // Media aspect divided by view aspect: on a 1920×1080 view a 1280×720 photo gives 1.0 and
        // is cropped, a 4:3 one gives 0.75 and is letterboxed.
        val r = (mediaW.toFloat() / mediaH) / (w.toFloat() / h)
        return r in 0.87f..1.15f
    }

    // ---- photos ----
    fun loadPhoto(url: String, valid: () -> Boolean, ok: () -> Unit, err: (Throwable) -> Unit, fadeMs: Long) {
        // The target is the view not currently on top, so the old image stays visible while the
        // new one loads.
        val toTop = !photoTop
        val target = if (toTop) photoB else binding.imageView
        val old = if (toTop) binding.imageView else photoB
        val full = NativeEnv.url(url)
        // Disposing the previous request means only the latest load reaches its listener.
        photoReq?.dispose()
        val m = resources.displayMetrics
        // The image is decoded no larger than the screen.
        photoReq = imageLoader.enqueue(ImageRequest.Builder(this).data(full)
            .size(m.widthPixels, m.heightPixels)
            .listener(PhotoLoadListener(target, err, valid, this, target, full, old, fadeMs, toTop, ok))
            .build())
    }

    fun fitImage(target: ImageView, d: Drawable) {
        target.setImageDrawable(d)
        val p = binding.rootContainer
        // Drawables without an intrinsic size report -1, which wantCover rejects, so they are
        // fitted rather than cropped.
        target.scaleType = if (wantCover(d.intrinsicWidth, d.intrinsicHeight, p.width, p.height))
            ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
    }

    /** A letterboxed photo gets its own dimmed copy behind it. */
    fun applyBackdrop(target: ImageView, full: String, done: () -> Unit) {
        // Cropped photos fill the view and never get a backdrop; mode 0 also clears any old one.
        if (backdropMode == 0 || target.scaleType == ImageView.ScaleType.CENTER_CROP) {
            target.background = null; done(); return
        }
        // Shared by the 2 s timeout and the image target, so each can see whether done already
        // ran.
        val flag = Ref.BooleanRef()
        val once: () -> Unit = { DispatchCall(flag, 1, done).invoke() }
        // The photo still appears if the backdrop stalls.
        handler.postDelayed({ once() }, 2000)
        // Loaded at only 192×108, since it serves as a background.
        imageLoader.enqueue(ImageRequest.Builder(this).data(full).size(192, 108)
            .target(BackdropTarget(target, once, target, once)).build())
    }

    /** Fades a full-screen card in and names it as the screen's context. */
    fun fadeIn(v: View, ctx: String) {
        // Cancelling first matters: a cancelled animation skips its end action, so a running
        // fadeOut cannot hide the view after this fade-in.
        v.animate().cancel()
        v.alpha = 0f; v.visibility = View.VISIBLE
        v.animate().alpha(1f).setDuration(400).start()
        NativeEnv.updateCtx(ctx)
    }

    fun fadeOut(v: View, hidden: Int) {
        // The view only gets the hidden visibility when the fade ends.
        v.animate().alpha(0f).setDuration(300).withEndAction { v.visibility = hidden }.start()
        // The context is cleared at once, not at the end of the fade.
        NativeEnv.updateCtx("")
    }

    fun resetPhoto(iv: ImageView) {
        // Cancelling stops a running fade from acting after the reset.
        iv.animate().cancel()
        iv.visibility = View.GONE
        // Alpha goes back to 1 so the next fade starts from a known value.
        iv.alpha = 1f
        iv.setImageDrawable(null)
        iv.background = null
    }

    /**
     * Callable from any thread; the text is applied on the UI thread.
     */
    fun updateStatus(text: String) = runOnUiThread(StringActionTask(this, text, 6))

    fun launchInstaller(apk: File) {
        updateStatus("Kuruluyor…")
        scope.launch(Dispatchers.IO) {
            // Install runs on IO and a failure only shows its message.
            try { UpdateInstaller.install(this@MainActivity, apk) } catch (e: Exception) { updateStatus("Yüklenemedi: ${e.message}") }
        }
    }

    /** Screenshot of the window with the video frame under it; runs off the main thread. */
    fun captureJpeg(): String {
        val ref = AtomicReference<Bitmap?>()
        val latch = CountDownLatch(1)
        val cb = ActivityResultMapper(6, ref)
        val root = window.decorView
        // Width is capped at 960: a 1920×1080 window gives scale 0.5 and a 960×540 bitmap.
        val scale = if (root.width > 960) 960f / root.width else 1f
        // coerceAtLeast(1) keeps createBitmap from getting a zero size before layout.
        val out = Bitmap.createBitmap((root.width * scale).toInt().coerceAtLeast(1), (root.height * scale).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        // All view work happens on the main thread while this method blocks its calling thread.
        handler.post {
            // The generation is bumped inside the post, on the main thread, before either copy can
            // start.
            val gen = ++captureGeneration
            // captureStep is read now; copyWindow only proceeds if it still holds this value.
            val task = NativeCopyCallable(gen, captureStep.get(), this, canvas, cb, out, latch)
            val pv = binding.playerView
            handler.post(MainActivityRunnable(2, "capture video=${pv.visibility == View.VISIBLE} photo=${photoTop} id=$currentMediaId"))
            val sv = pv.videoSurfaceView as? SurfaceView
            if (sv != null && pv.visibility == View.VISIBLE && sv.width > 0 && sv.height > 0) {
                // Watchdog: if the surface copy never answers, the window stage runs after 1.5 s
                // anyway.
                handler.postDelayed({ task.invoke() }, 1500)
                // The video frame is copied at the same scale as the window bitmap.
                val frame = Bitmap.createBitmap((sv.width * scale).toInt().coerceAtLeast(1), (sv.height * scale).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                // The SurfaceView is copied on its own and drawn into the canvas first, so the
                // window copy later lands on top of it.
                PixelCopy.request(sv, frame, SurfacePixelCopyListener(sv, canvas, frame, scale, task), handler)
            } else task.invoke()
        }
        // Waits at most 5 s; a timeout or a failed window copy leaves ref empty and the result is
        // an empty string.
        latch.await(5, TimeUnit.SECONDS)
        val bmp = ref.get() ?: return ""
        val bos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos)
        // NO_WRAP gives a single line that JSONObject.quote can pass into a JS call.
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
    }

    /** The page's bridge, added as `NativeBridge`; its methods run on the JavaBridge thread. */
    class NativeBridge(private val activity: MainActivity) {
        /**
         * Every UI change from the bridge hops to the main thread through here.
         */
        private fun ui(r: Runnable) = activity.runOnUiThread(r)
        private fun task(kind: Int) = ui(MainActivityTask(activity, kind))
        /**
         * A null from the page becomes an empty string.
         */
        private fun str(s: String?, kind: Int) = ui(StringActionTask(activity, s ?: "", kind))

        /**
         * The token is saved on the bridge thread, then the same task as reconnectWs is posted.
         */
        @JavascriptInterface fun saveToken(token: String?) { activity.prefs.saveDeviceToken(token); task(5) }
        /**
         * These getters answer directly on the bridge thread, without a UI hop.
         */
        @JavascriptInterface fun token(): String = activity.prefs.deviceToken
        @JavascriptInterface fun isTest(): Boolean = activity.prefs.isTest
        @JavascriptInterface fun hardwareId(): String = activity.prefs.hardwareId
        @JavascriptInterface fun model(): String = activity.prefs.model
        @JavascriptInterface fun version(): String = BuildConfig.VERSION_NAME
        @JavascriptInterface fun pageReady() = ui { activity.pageReady = true }
        @JavascriptInterface fun refresh() = task(0)
        @JavascriptInterface fun initAudioFocus() = task(1)
        @JavascriptInterface fun sync() = task(2)
        @JavascriptInterface fun videoFinished() = task(3)
        @JavascriptInterface fun hideExo() = task(4)
        @JavascriptInterface fun reconnectWs() = task(5)
        @JavascriptInterface fun hideBig() = task(6)
        @JavascriptInterface fun switchEnv() = task(7)
        @JavascriptInterface fun completeImage() = task(8)
        @JavascriptInterface fun hideCamp() = task(9)
        @JavascriptInterface fun hideBreaking() = task(10)
        @JavascriptInterface fun attachWs() = task(11)
        @JavascriptInterface fun hideGoal() = task(12)
        @JavascriptInterface fun resumeMedia() = task(13)
        @JavascriptInterface fun hideImage() = task(14)
        @JavascriptInterface fun reloadPage() = task(15)
        @JavascriptInterface fun showBig(json: String?) = str(json, 0)
        /**
         * Answered synchronously on the bridge thread; a null style is checked as an empty string.
         */
        @JavascriptInterface fun bigSupports(style: String?): Boolean = BigArenaView.supports(style ?: "")
        @JavascriptInterface fun showBreaking(text: String?) = str(text, 1)
        @JavascriptInterface fun showCamp(json: String?) = str(json, 2)
        @JavascriptInterface fun trafficJs(js: String?) = str(js, 3)
        @JavascriptInterface fun setMediaLang(lang: String?) = str(lang, 4)
        @JavascriptInterface fun startUpdate(url: String?) = str(url, 5)
        @JavascriptInterface fun showGoal(json: String?) = ui {
            // Null JSON becomes an empty object, and the context only becomes "goal" when goalShow
            // returns true.
            if (activity.nativeGrid.goalShow(JSONObject(json ?: "{}"))) NativeEnv.updateCtx("goal")
        }
        @JavascriptInterface fun setStatus(flag: Boolean) = ui(ActivityStartTask(activity, flag))
        @JavascriptInterface fun setOverlay(flag: Boolean) = ui(ActivityStartTask(flag, activity))
        @JavascriptInterface fun showText(text: String?, index: Int) = ui(ActivityLaunchTask(activity, text ?: "", index))
        @JavascriptInterface fun setBackdrop(mode: Int) = ui(ActivityActionTask(activity, mode))
        @JavascriptInterface fun showPoster(json: String?, lang: String?) = ui(StringPayloadTask(activity, json ?: "{}", lang ?: "", 0))
        @JavascriptInterface fun showImage(url: String?, name: String?, detail: String?) = ui {
            val u = url ?: ""
            // Unlike showPhoto this path does not bump photoGen.
            activity.loadPhoto(u, NativeStateSupplier() as () -> Boolean, { DispatchCall(activity, 0, u).invoke() },
                ErrorHandler(activity, name ?: "", detail ?: "") as (Throwable) -> Unit, activity.mediaEngine.xfadeMs)
        }
        /** The answer goes to `window.onTvCapture`. */
        @JavascriptInterface fun capture() {
            // captureJpeg blocks while it waits on main-thread copies, so it runs on a fresh
            // thread and the page's bridge calls are not held up; the result goes back on the UI
            // thread.
            Thread {
                val b64 = activity.captureJpeg()
                ui { activity.js("window.onTvCapture && window.onTvCapture(" + JSONObject.quote(b64) + ")") }
            }.start()
        }
        @JavascriptInterface fun sysStats(): String = SysStats.json(activity)
        /** The page's own frame, sent to the server as is. */
        @JavascriptInterface fun wsSend(text: String?) { activity.ws?.sendRaw(text ?: "") }
        @JavascriptInterface fun registerCatalog(subsCsv: String?, inAppCsv: String?) =
            activity.billing.registerAndQueryCatalog(subsCsv ?: "", inAppCsv ?: "")
        /**
         * Blank ids are dropped: "a,,b" gives [a, b] and an empty or null string gives an empty
         * list.
         */
        @JavascriptInterface fun queryProducts(idsCsv: String?) =
            activity.billing.queryProducts((idsCsv ?: "").split(',').filter { it.isNotBlank() })
        @JavascriptInterface fun queryPurchases() = activity.billing.queryActivePurchases()
        /**
         * Null addon and offer ids are passed on as empty strings.
         */
        @JavascriptInterface fun launchPurchase(productId: String, basePlanId: String, productType: String, tenantId: String, addonKey: String?, offerId: String?) =
            activity.billing.launchPurchase(productId, basePlanId, productType, tenantId, addonKey ?: "", offerId ?: "")
        @JavascriptInterface fun launchSubscription(productId: String, basePlanId: String, tenantId: String, addonKey: String?) =
            activity.billing.launchSubscription(productId, basePlanId, tenantId, addonKey ?: "")
        @JavascriptInterface fun consumePurchase(token: String) = activity.billing.consumePurchase(token)
        @JavascriptInterface fun entitlements(): String = activity.billing.activeEntitlementsJson()

        companion object {
            @JvmStatic fun refreshNow(a: MainActivity) {
                // Re-applies the last state, if any, before asking the grid for a new layout.
                a.lastState?.let { applyTvState(a, it) }
                a.nativeGrid.requestLayout()
            }

            @JvmStatic fun initAudioFocus(a: MainActivity) {
                // With handleAudioFocus true the player requests audio focus itself and reacts
                // when it is lost.
                a.exoPlayer?.setAudioAttributes(AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true)
            }

            @JvmStatic fun syncNow(a: MainActivity) {
                val w = a.ws ?: return
                // A closed socket is only kicked; an open one replays into a fresh callback.
                if (!w.connected) w.kick() else w.replay(ActivityResultMapper(0, a) as (String) -> Unit)
            }

            @JvmStatic fun notifyVideoFinished(a: MainActivity) = a.notifyVideoEnded()

            @JvmStatic fun hideExoNow(a: MainActivity) {
                // finishVideoStart and dropVideoIfCurrent return early once videoGen moves, so
                // this bump voids any reveal or drop still pending from earlier.
                val gen = ++a.videoGen
                a.mediaFirstFrame = null
                // The delayed task runs after the same 300 ms as the fade-out.
                a.binding.playerView.animate().alpha(0f).setDuration(300).start()
                a.handler.postDelayed(ActivityActionTask(gen, a), 300)
            }

            @JvmStatic fun reconnectWsNow(a: MainActivity) { a.ws?.reconnect() }

            @JvmStatic fun hideBigNow(a: MainActivity) {
                // Clearing bigJson stops applyTvState from rebinding the card.
                a.bigJson = null
                // INVISIBLE, not GONE, so the card keeps its size for the next bind.
                a.fadeOut(a.bigView, View.INVISIBLE)
            }

            /** Toggles live/test: the token key and the address follow. */
            @JvmStatic fun switchEnvNow(a: MainActivity) {
                a.prefs.isTest = !a.prefs.isTest
                // The base address follows the flipped flag before the socket and page are
                // rebuilt.
                NativeEnv.base = a.currentBaseUrl()
                // Grid and media are cleared before the new socket and page start, so nothing from
                // the old address stays on screen.
                a.nativeGrid.clear()
                a.mediaEngine.stop()
                a.startWs()
                reloadPage(a)
            }

            @JvmStatic fun completeImage(a: MainActivity) = hideImageNow(a)

            @JvmStatic fun hideCampNow(a: MainActivity) {
                a.campJson = null
                a.fadeOut(a.campView, View.GONE)
            }

            @JvmStatic fun hideBreakingNow(a: MainActivity) {
                val b = a.breakingView ?: return
                b.animate().alpha(0f).setDuration(400).withEndAction(ViewUpdateTask(a, b, 0)).start()
            }

            /** The page is ready for the stream: it gets the last version, state and sync again. */
            @JvmStatic fun attachWsNow(a: MainActivity) {
                // Without a socket one is started and nothing else happens; otherwise it is
                // kicked, its raw callback is rewired and a replay is requested.
                val w = a.ws ?: return a.startWs()
                w.kick()
                w.onRaw = ActivityResultMapper(5, a) as (String) -> Unit
                w.replay(ActivityResultMapper(0, a) as (String) -> Unit)
            }

            @JvmStatic fun hideGoalNow(a: MainActivity) {
                a.nativeGrid.goalHide()
                NativeEnv.updateCtx("")
            }

            @JvmStatic fun showBigNow(a: MainActivity, json: String) {
                // Without a state the call is queued, and applyTvState later runs the same
                // showBigNow again.
                val st = a.lastState ?: run { a.waitState.add(PendingAction { showBigNow(a, json) }); return }
                // Bound before fading in, so the card shows its content from the first frame.
                a.bigView.bind(JSONObject(json), st)
                a.bigJson = json
                a.fadeIn(a.bigView, "big")
            }

            @JvmStatic fun showBreakingNow(a: MainActivity, text: String) {
                val vh = a.resources.displayMetrics.heightPixels / 100f
                val white = a.getColor(ResourceIds.color.text_white)
                // The banner is built once with two children, the bold label and the message text.
                val b = a.breakingView ?: LinearLayout(a).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setBackgroundResource(ResourceIds.drawable.bg_breaking_banner)
                    setPadding((2 * vh).toInt(), (1 * vh).toInt(), (2 * vh).toInt(), (1 * vh).toInt())
                    addView(a.text(3f * vh, white).apply {
                        this.text = "SON DAKİKA"; typeface = Typeface.DEFAULT_BOLD
                        setBackgroundColor(a.getColor(ResourceIds.color.red_live))
                        setPadding((1.2f * vh).toInt(), (0.4f * vh).toInt(), (1.2f * vh).toInt(), (0.4f * vh).toInt())
                    })
                    addView(a.text(3f * vh, white).apply { setPadding((2 * vh).toInt(), 0, 0, 0); maxLines = 1 })
                    a.breakingView = this
                    val root = a.binding.rootContainer
                    // Inserted at statusView's index, so the banner sits above the grid and cards
                    // but below the status badge and the overlays added after it.
                    root.addView(this, root.indexOfChild(a.statusView),
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
                }
                (b.getChildAt(1) as TextView).text = text
                b.animate().cancel()
                b.alpha = 0f
                b.animate().alpha(1f).setDuration(400).start()
            }

            @JvmStatic fun showCampNow(a: MainActivity, json: String) {
                // Deferred like showBigNow when no state has arrived yet.
                val st = a.lastState ?: run { a.waitState.add(PendingAction { showCampNow(a, json) }); return }
                a.campView.bind(JSONObject(json), st)
                a.campJson = json
                a.fadeIn(a.campView, "camp")
            }

            @JvmStatic fun evalTrafficJs(a: MainActivity, js: String) = a.js(js)

            @JvmStatic fun setMediaLangNow(a: MainActivity, lang: String) {
                a.mediaEngine.setLang(lang)
            }

            // Replayed messages take the same path to the page as live ones.
            @JvmStatic fun forwardReplayedMessage(a: MainActivity, text: String): Unit? = forwardWsMessage(a, text)

            // Returns Unit? to fit the function types it is used as.
            @JvmStatic fun storeBitmap(ref: AtomicReference<Bitmap?>, bmp: Bitmap): Unit? {
                ref.set(bmp)
                return Unit
            }

            @JvmStatic fun logCaptureDiag(diag: String) { Log.i("MainActivity", diag) }

            @JvmStatic fun setBackdropNow(mode: Int, a: MainActivity) {
                a.backdropMode = mode
                // Mode 0 also clears the backdrops already on both photo views at once.
                if (mode == 0) { a.binding.imageView.background = null; a.photoB.background = null }
            }

            /** Slot 0 is the status badge, any other the overlay message. */
            @JvmStatic fun showTextNow(a: MainActivity, text: String, index: Int) {
                (if (index == 0) a.statusView else a.overlayText).text = text
            }

            @JvmStatic fun setStatusNow(a: MainActivity, flag: Boolean) {
                a.statusView.visibility = if (flag) View.VISIBLE else View.GONE
            }

            @JvmStatic fun showPosterJson(a: MainActivity, json: String, lang: String) {
                // Hides video and photos before handing the poster to the page.
                hideExoNow(a)
                hideImageNow(a)
                // json is inserted raw as an object literal and lang as a quoted string.
                a.js("window.onTvPoster && window.onTvPoster($json," + JSONObject.quote(lang) + ")")
            }

            @JvmStatic fun removeBreakingView(a: MainActivity, v: LinearLayout) {
                a.binding.rootContainer.removeView(v)
                // The field is only cleared when it still refers to this view.
                if (a.breakingView === v) a.breakingView = null
            }

            @JvmStatic fun reportImageFailed(name: String, a: MainActivity, detail: String, error: Throwable): Unit? {
                // The log and the page both get the name and detail of the failed image.
                Log.w("MainActivity", "görsel yüklenemedi: $name $detail", error)
                a.js("window.onTvImageFailed && window.onTvImageFailed(" + JSONObject.quote(name) + "," + JSONObject.quote(detail) + ")")
                return Unit
            }

            @JvmStatic fun notifyImageShown(a: MainActivity, url: String) =
                a.js("window.onTvImageShown && window.onTvImageShown(" + JSONObject.quote(url) + ")")

            /** Window stage of a capture; the surface listener and the watchdog both come here, the first one wins. */
            @JvmStatic fun copyWindow(gen: Int, count: Int, a: MainActivity, canvas: Canvas,
                callback: (Bitmap) -> Unit, bitmap: Bitmap, latch: CountDownLatch): Unit? {
                // A call from an older capture, or the later of the surface listener and the
                // watchdog, does nothing.
                if (gen != a.captureGeneration || !a.captureStep.compareAndSet(count, count + 1)) return Unit
                try {
                    // PixelCopy scales the window into a bitmap of this size, which keeps the
                    // 960-wide scale.
                    val target = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
                    PixelCopy.request(a.window, target, CanvasPixelCopyListener(canvas, bitmap, callback, target, latch), a.handler)
                } catch (e: Exception) {
                    Log.w("MainActivity", "ekran kopyası alınamadı", e)
                    // Releasing the latch lets captureJpeg stop waiting at once; with no bitmap
                    // stored it returns an empty string.
                    latch.countDown()
                }
                return Unit
            }

            @JvmStatic fun alwaysTrue(): Boolean = true

            // On success the window is drawn over the video frame at the origin and the finished
            // bitmap goes to the callback.
            @JvmStatic fun finishWindowCopy(canvas: Canvas, bitmap: Bitmap, callback: (Bitmap) -> Unit, target: Bitmap, latch: CountDownLatch, result: Int) {
                try {
                    if (result == PixelCopy.SUCCESS) {
                        canvas.drawBitmap(target, 0f, 0f, null)
                        callback(bitmap)
                    } else Log.w("MainActivity", "pencere kopyası başarısız: $result")
                } finally {
                    // The temporary copy is recycled and the latch released on every outcome.
                    target.recycle()
                    latch.countDown()
                }
            }

            @JvmStatic fun copySurfaceFrame(sv: SurfaceView, canvas: Canvas, frame: Bitmap, scale: Float, copyTask: NativeCopyCallable, result: Int) {
                if (result == PixelCopy.SUCCESS) {
                    val loc = IntArray(2)
                    sv.getLocationInWindow(loc)
                    // The frame lands at the surface's window position times scale: at 0.5 a
                    // surface at (100, 50) sized 800×450 fills (50, 25)–(450, 250).
                    canvas.drawBitmap(frame, null, RectF(loc[0] * scale, loc[1] * scale,
                        (loc[0] + sv.width) * scale, (loc[1] + sv.height) * scale), null)
                }
                frame.recycle()
                // The window stage runs even when the surface copy failed.
                copyTask.invoke()
            }
        }
    }

    companion object {
        @JvmStatic fun resumeMediaNow(a: MainActivity) {
            // The page's hold is cleared before the engine resumes.
            a.mediaEngine.pageHolding = false
            a.mediaEngine.resume()
        }

        @JvmStatic fun hideImageNow(a: MainActivity) {
            // The bump makes any load still in flight fail its valid() check.
            ++a.photoGen
            a.photoReq?.dispose()
            for (iv in listOf(a.binding.imageView, a.photoB)) {
                // Visible views fade out over 400 ms before their reset; hidden ones are reset at
                // once.
                if (iv.visibility == View.VISIBLE) iv.animate().alpha(0f).setDuration(400).withEndAction(ViewUpdateTask(a, iv, 1)).start()
                else a.resetPhoto(iv)
            }
        }

        @JvmStatic fun reloadPage(a: MainActivity) {
            // pageBoundary answers empty until the new page reports ready.
            a.pageReady = false
            a.binding.webView.loadUrl(a.pageUrl())
            // Any earlier check is removed, so only the check for this load stays pending.
            a.handler.removeCallbacks(a.pageCheck)
            a.handler.postDelayed(a.pageCheck, 30000)
        }

        @JvmStatic fun checkPageReady(a: MainActivity) {
            if (!a.pageReady) reloadPage(a)
        }

        @JvmStatic fun startUpdateFromUrl(a: MainActivity, url: String) {
            // While an update is in progress a second request only shows a message.
            if (a.isUpdating) { a.updateStatus("Güncelleme zaten sürüyor"); return }
            a.isUpdating = true
            a.updateStatus("Güncelleme başlıyor…")
            // Any old APK file is deleted before a new download starts.
            val apk = UpdateProvider.apkFile(a).apply { delete() }
            // Runs in the activity scope, so onDestroy cancels it.
            a.scope.launch(Dispatchers.IO) { downloadUpdate(a, url, apk) }
        }

        @JvmStatic fun showUpdateStatus(a: MainActivity, text: String) {
            a.updateView.text = text
            a.updateView.visibility = View.VISIBLE
            // The text goes both to the bottom badge and to the page.
            a.js("window.onTvUpdate && window.onTvUpdate(" + JSONObject.quote(text) + ")")
        }

        @JvmStatic fun updateProgress(pct: Int, a: MainActivity): Unit? {
            // Only multiples of ten pass, so a download shows at most eleven messages, from 0 to
            // 100.
            if (pct % 10 == 0) a.updateStatus("İndiriliyor %$pct…")
            return Unit
        }

        @JvmStatic fun relayUpdateStatus(a: MainActivity, text: String): Unit? {
            a.updateStatus(text)
            return Unit
        }

        @JvmStatic fun applyTvState(a: MainActivity, st: TvState): Unit? {
            a.lastState = st
            val blocked = st.blocked
            // A blocked state puts its text in the overlay and clears and hides the grid.
            if (blocked != null) {
                NativeBridge.showTextNow(a, blocked, 1)
                a.nativeGrid.clear()
                a.nativeGrid.visibility = View.GONE
            } else if (st.nativeWidgets) {
                a.nativeGrid.visibility = View.VISIBLE
                a.nativeGrid.setState(st)
            } else {
                a.nativeGrid.clear()
                a.nativeGrid.visibility = View.GONE
            }
            // The overlay is shown exactly while the state is blocked.
            setOverlayNow(a, blocked != null)
            // The engine gets native mode only when the build flag is on and the state is not
            // blocked.
            a.mediaEngine.setState(st, NativeGridViewKt.NATIVE_MEDIA && st.blocked == null)
            if (NativeGridViewKt.NATIVE_TICKER) a.bindTicker(st)
            // Open cards are rebound so they reflect the new state.
            a.bigJson?.let { a.bigView.bind(JSONObject(it), st) }
            a.campJson?.let { a.campView.bind(JSONObject(it), st) }
            // The names are joined into a bracketed, comma-separated list, which the page receives
            // as an array literal.
            val types = a.nativeGrid.getNativeTypes().joinToString(",", "[", "]", transform = MainActivityFunction() as (String) -> CharSequence)
            a.js("window.onTvNative && window.onTvNative($types)")
            // Waiting actions are posted rather than run inline, so they run after this state is
            // fully applied and, with lastState now set, do not queue themselves again.
            a.waitState.forEach { a.handler.post(MainActivityRunnable(1, it)) }
            a.waitState.clear()
            return Unit
        }

        @JvmStatic fun applyServerTime(a: MainActivity, m: JSONObject): Unit? {
            // A missing or zero "now" leaves the offset unchanged.
            val now = m.optLong("now", 0L)
            // Offset is server minus local time: a server time of 1000500 against a local 1000000
            // gives +500 ms.
            if (now > 0) NativeEnv.srvOff = now - System.currentTimeMillis()
            a.mediaEngine.onSync(m)
            return Unit
        }

        @JvmStatic fun forwardWsMessage(a: MainActivity, text: String): Unit? {
            // text is inserted raw, so it has to be a JSON value.
            a.js("window.onTvMessage && window.onTvMessage($text)")
            return Unit
        }

        @JvmStatic fun createPrefs(a: MainActivity): Any = TvPreferences(a)

        @JvmStatic fun deviceTokenOf(a: MainActivity): String = a.prefs.deviceToken

        @JvmStatic fun notifyWsOpen(a: MainActivity): Unit? {
            // Open and close both update the badge text and colour and the page's online hook.
            a.statusView.text = "Çevrimiçi"
            a.statusView.setTextColor(a.getColor(ResourceIds.color.green_traffic))
            a.js("window.onTvOnline && window.onTvOnline(true)")
            return Unit
        }

        @JvmStatic fun notifyWsClose(a: MainActivity): Unit? {
            a.statusView.text = "Çevrimdışı"
            a.statusView.setTextColor(a.getColor(ResourceIds.color.red_live))
            a.js("window.onTvOnline && window.onTvOnline(false)")
            return Unit
        }

        @JvmStatic fun invokeNotifyMediaShown(cb: MediaShownCallback) = cb.notifyMediaShown()

        @JvmStatic fun runPendingAction(p: PendingAction) = p.run()

        @JvmStatic fun quoteCellName(name: String): String = JSONObject.quote(name)

        @JvmStatic fun sendBillingEvent(a: MainActivity, event: String, payload: JSONObject) {
            // The event name is quoted and the payload is inserted as an object literal.
            a.js("window.onTvBilling && window.onTvBilling(" + JSONObject.quote(event) + "," + payload + ")")
        }

        @JvmStatic fun resetPhotoView(a: MainActivity, iv: ImageView) = a.resetPhoto(iv)

        @JvmStatic fun dropVideoIfCurrent(gen: Int, a: MainActivity) {
            // A newer playVideo or hideExoNow bumps videoGen and turns this call into a no-op.
            if (gen != a.videoGen) return
            a.exoPlayer?.stop()
            a.exoPlayer?.clearMediaItems()
            a.binding.playerView.visibility = View.GONE
            a.mediaFirstFrame = null
        }

        /** Hands a media host's onDone its answer if the item is still current. */
        @JvmStatic fun doneIfCurrent(gen: Int, a: MainActivity, cb: (Boolean) -> Unit) {
            // A stale item gets no answer at all, not false.
            if (gen == a.mediaGen) cb(true)
        }

        @JvmStatic fun setOverlayNow(a: MainActivity, flag: Boolean) {
            a.overlayView.visibility = if (flag) View.VISIBLE else View.GONE
        }

        @JvmStatic fun runBackdropOnce(ref: Ref.BooleanRef, cb: () -> Unit) {
            // The flag is set before the callback, so a second caller never runs it.
            if (!ref.element) { ref.element = true; cb() }
        }

        /** Reveals the player once its first frame is there (or the fallback fired). */
        @JvmStatic fun finishVideoStart(ref: Ref.BooleanRef, gen: Int, a: MainActivity, forced: Boolean) {
            // The flag is set before the generation check, so even a stale call counts as done.
            if (ref.element) return
            ref.element = true
            if (gen != a.videoGen) return
            if (forced) Log.w("MainActivity", "ilk kare bildirimi gelmedi, video yine de gösteriliyor")
            val pv = a.binding.playerView
            pv.visibility = View.VISIBLE
            pv.animate().alpha(1f).setDuration(300).start()
            // Photos are hidden only once the player is on its way in.
            hideImageNow(a)
            a.mediaFirstFrame = null
            a.mediaShown()
        }

        @JvmStatic fun notifyExoStarted(a: MainActivity) {
            // The hook is only called when the page defines it.
            a.js("window.__exoStarted && window.__exoStarted();")
        }
    }
}
