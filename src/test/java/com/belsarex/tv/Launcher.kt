/*
 * Drives MainActivity in a Robolectric run against a local SignageServer, plays a timed JSON
 * script and prints what happened. Steps are sorted by their at time. Send steps are handed to the
 * server to play, and bridge steps are invoked on the page's NativeBridge object from one
 * background thread once the server clock reaches them. The main looper is advanced by the same
 * clock until three seconds after the last step. Then the screen is saved as a PNG, the visible
 * view tree is dumped, and the server log, app log and frames are printed.
 */
package com.belsarex.tv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import com.belsarex.tv.stub.SignageServer
import com.belsarex.tv.ui.MainActivity
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/**
 * The start (not part of the normal test run): runs MainActivity against the signage server
 * stand-in and plays a script, see the README. Properties: script, folder, png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi", shadows = [Launcher.PageCalls::class])
class Launcher {
    /** Notes each page load and each script the app runs in the page, then does what ShadowWebView does. */
    @Implements(WebView::class)
    class PageCalls : ShadowWebView() {
        @Implementation override fun loadUrl(url: String) { note("page load $url"); super.loadUrl(url) }
        @Implementation override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Scripts are noted cut to their first 160 characters, which keeps long injected
            // scripts from flooding the log.
            note("page js ${script.take(160)}"); super.evaluateJavascript(script, callback)
        }
        /**
         * This is static so the shadow instance Robolectric creates can reach the server's log; it
         * does nothing until run sets it.
         */
        companion object { var note: (String) -> Unit = {} }
    }

    @Test
    fun run() {
        val srv = SignageServer(File(System.getProperty("folder") ?: "stubs/example/www"))
        srv.start()
        PageCalls.note = srv::note
        // {base} in the script stands for the server's address.
        val arr = JSONArray(File(System.getProperty("script") ?: "stubs/example/script.json").readText().replace("{base}", srv.base))
        // sortedBy is stable, so steps with equal at keep their file order; a step without at
        // counts as 0.
        val steps = (0 until arr.length()).map { arr.getJSONObject(it) }.sortedBy { it.optLong("at") }
        // The activity learns the server's address only through the baseUrl extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("baseUrl", srv.base)
        val ctl = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val root = ctl.get().findViewById<ViewGroup>(android.R.id.content)!!
        // rc is the first child of the content view; its visible children are the layers tracked
        // below.
        val rc = root.getChildAt(0) as ViewGroup
        // find walks depth first and returns the first WebView; if there is none, the cast fails
        // the run here.
        val bridge = shadowOf(find(root, WebView::class.java) as WebView).getJavascriptInterface("NativeBridge")
        // Bridge calls run off the main thread, as on the WebView's JavaBridge thread.
        val page = Executors.newSingleThreadExecutor()
        // The deque keeps the sorted order, so its front is always the next bridge step due.
        val todo = ArrayDeque(steps.filter { it.has("bridge") })
        // The run ends 3000 past the last step's at, or at 3000 for an empty script.
        val end = (steps.lastOrNull()?.optLong("at") ?: 0) + 3000
        val looper = shadowOf(Looper.getMainLooper())
        var sim = 0L
        var layers = ""
        // All timed sends go to the server in one call as (at, JSON text) pairs before the loop
        // starts.
        srv.play(steps.filter { it.has("send") }.map { it.optLong("at") to it.getJSONObject("send").toString() })
        while (sim < end) {
            // The server clock is read once per pass, so bridge dispatch and looper time agree on
            // t.
            val t = srv.now()
            while (todo.isNotEmpty() && todo.first().optLong("at") <= t) {
                val s = todo.removeFirst()
                // Steps run in order on the single page thread but may still be running while the
                // looper advances.
                page.execute { call(bridge, s, srv) }
            }
            // The looper advances by exactly the server time passed since the last pass, so posted
            // delays follow the script: at t = 120 after sim = 100 it idles 20 ms.
            looper.idleFor(Duration.ofMillis(t - sim))
            sim = t
            // The visible layers of the root container, noted when they change.
            val l = (0 until rc.childCount).map { rc.getChildAt(it) }
                .filter { it.visibility == View.VISIBLE && it.alpha > 0f }.joinToString { it.javaClass.simpleName }
            // A child counts as a layer when it is VISIBLE with alpha above zero; only a change in
            // the joined class names is noted.
            if (l != layers) { layers = l; srv.note("layers: $l") }
            Thread.sleep(15)
        }
        val png = File(System.getProperty("png") ?: "target/screen.png")
        val dv = ctl.get().window.decorView
        // The decor view is drawn into a bitmap of its own size; native graphics mode gives real
        // pixels.
        val bmp = Bitmap.createBitmap(dv.width, dv.height, Bitmap.Config.ARGB_8888)
        dv.draw(Canvas(bmp))
        // Going through absoluteFile gives a non-null parent even for a relative path such as
        // target/screen.png.
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The tree is dumped before teardown, while views still have their sizes and positions.
        val views = StringBuilder().also { dump(root, "", it) }
        ctl.pause().stop().destroy()
        page.shutdownNow()
        srv.shutdown()
        // Log types from VERBOSE upward map by offset to V, D, I, W, E, A; anything else prints ?.
        val lv = "VDIWEA"
        // Each server log entry must be one marker character followed by a number up to the first
        // space, which is the sort key.
        println("== run ==\n" + srv.log.sortedBy { it.substring(1).substringBefore(' ').toLong() }.joinToString("\n"))
        println("== app log ==\n" + ShadowLog.getLogs().joinToString("\n") { "${lv.getOrNull(it.type - Log.VERBOSE) ?: '?'}/${it.tag}: ${it.msg}" + (it.throwable?.let { e -> " $e" } ?: "") })
        println("== frames received by the server ==\n" + srv.frames.joinToString("\n"))
        println("== views on screen ==\n$views== screen saved to ${png.path} (${bmp.width}x${bmp.height}) ==")
    }

    private fun find(v: View, c: Class<out View>): View? =
        if (c.isInstance(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    /** Calls the page-visible bridge method of the step's name and arity, turning JSON args into its parameter types. */
    private fun call(b: Any, s: JSONObject, srv: SignageServer) {
        val name = s.getString("bridge")
        val a = s.optJSONArray("args") ?: JSONArray()
        // Only public methods marked JavascriptInterface with the same name and argument count
        // qualify; among equal-arity overloads the first listed wins.
        val m = b.javaClass.methods.firstOrNull {
            it.name == name && it.parameterCount == a.length() && it.isAnnotationPresent(JavascriptInterface::class.java)
        }
            ?: return srv.note("bridge $name: no such method with ${a.length()} args")
        // JSON null becomes a null String, numbers narrow to the parameter's type, and Boolean
        // parses the text, so 1 gives false; other types get the raw value.
        val args = m.parameterTypes.mapIndexed { i, t ->
            val v = a.get(i)
            when (t) {
                String::class.java -> if (v == JSONObject.NULL) null else v.toString()
                Int::class.java, Int::class.javaObjectType -> (v as Number).toInt()
                Long::class.java -> (v as Number).toLong()
                Float::class.java -> (v as Number).toFloat()
                Double::class.java -> (v as Number).toDouble()
                Boolean::class.java -> v.toString().toBoolean()
                else -> v
            }
        }
        try {
            val r = m.invoke(b, *args.toTypedArray())
            // Arguments are joined and cut to 120 characters, and a non-void result is appended.
            srv.note("bridge $name(${a.join(", ").take(120)})" + if (m.returnType == Void.TYPE) "" else " = $r")
        } catch (e: InvocationTargetException) {
            srv.note("bridge $name failed: ${e.targetException}")
        }
    }

    private fun dump(v: View, ind: String, out: StringBuilder) {
        // A hidden or zero-sized view ends the walk for its whole subtree.
        if (v.visibility != View.VISIBLE || v.width == 0 || v.height == 0) return
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        // Only positive ids are looked up, and an id without a resource entry prints no name.
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        out.append("$ind${v.javaClass.simpleName}${id?.let { " #$it" } ?: ""} ${at[0]},${at[1]} ${v.width}x${v.height}")
        if (v.alpha < 1f) out.append(" alpha=${v.alpha}")
        if (v is TextView && v.text.isNotEmpty()) out.append(" \"${v.text.toString().replace('\n', ' ').take(60)}\"")
        out.append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$ind  ", out)
    }
}
