/*
 * Builds a JSON snapshot of resource use: the CPU share of the app's processes since the previous
 * call, memory totals, heap and the GPU renderer string. json is the entry point. It collects the
 * package's process ids, sums PSS and graphics memory from ActivityManager, sums CPU ticks from
 * /proc and compares them with the ticks stored by the last call. The singleton keeps that tick
 * baseline and a cached GPU name between calls, so the first call reports cpu as -1.
 */
package com.belsarex.tv.ui

import android.app.ActivityManager
import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants
import org.json.JSONObject
import java.io.File

object SysStats {
    /**
     * Tick sum and elapsedRealtime stamp from the previous json call; -1 means no baseline yet.
     */
    private var lastTicks = -1L
    private var lastAt = 0L
    /**
     * Cached renderer string; once set, even to empty after a failure, the EGL probe is not
     * repeated.
     */
    private var gpu: String? = null

    /**
     * Creates a throwaway 1x1 pbuffer OpenGL ES 2 context only to read GL_RENDERER, then unbinds
     * and destroys it.
     */
    private fun gpuName(): String {
        gpu?.let { return it }
        var name = ""
        try {
            val d = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val v = IntArray(2)
            if (EGL14.eglInitialize(d, v, 0, v, 1)) {
                val cfg = arrayOfNulls<EGLConfig>(1); val n = IntArray(1)
                EGL14.eglChooseConfig(d, intArrayOf(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE),
                    0, cfg, 0, 1, n, 0)
                if (n[0] > 0) {
                    val config = cfg[0]
                    if (config != null) {
                        val ctx = EGL14.eglCreateContext(d, config, EGL14.EGL_NO_CONTEXT,
                            intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0)
                        val sf = EGL14.eglCreatePbufferSurface(d, cfg[0],
                            intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
                        if (EGL14.eglMakeCurrent(d, sf, sf, ctx))
                            name = (GLES20.glGetString(GLES20.GL_RENDERER) ?: "").trim()
                        EGL14.eglMakeCurrent(d, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                        EGL14.eglDestroySurface(d, sf); EGL14.eglDestroyContext(d, ctx)
                    }
                }
            }
        } catch (_: Throwable) {}
        gpu = name
        return name
    }

    /** /proc/<pid>/stat üzerinden tek process'in CPU jiffy toplamı (-1: erişilemedi). */
    private fun procTicks(pid: Int): Long = try {
        val txt = File("/proc/$pid/stat").readText()
        // The command name in parentheses may itself contain spaces or ')', so splitting starts
        // two characters after the last ')'.
        val rp = txt.lastIndexOf(')')
        val f = txt.substring(rp + 2).split(' ')
        // f[0]=durum → f[11]=utime, f[12]=stime
        f[11].toLong() + f[12].toLong()
    } catch (_: Throwable) { -1L }

    fun json(ctx: Context): String {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
        val myPid = Process.myPid()
        val pkg = ctx.packageName

        var procs = 0; var pss = 0; var gfx = 0
        var totalTicks = 0L
        // App'imizin tüm süreçleri (sayısı process modu/cihaza göre değişir)
        val pids = ArrayList<Int>()
        try {
            val runs = am.runningAppProcesses
            if (runs != null) for (p in runs) {
                val pr = p.processName ?: continue
                if (pr.startsWith(pkg)) pids.add(p.pid)
            }
        } catch (_: Throwable) {}
        // Counts the current process even if the running-process list was null or the query threw.
        if (myPid !in pids) pids.add(myPid)

        try {
            // totalPss and the graphics summary are in kilobytes, hence the /1024 below; graphics
            // is read only on API 23 and later.
            am.getProcessMemoryInfo(pids.toIntArray()).forEach {
                pss += it.totalPss
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    gfx += it.memoryStats?.get("summary.graphics")?.toIntOrNull() ?: 0
            }
        } catch (_: Throwable) {}
        // procs counts only processes whose stat file parsed, so it can be lower than pids.size.
        for (pid in pids) { val t = procTicks(pid); if (t >= 0) { totalTicks += t; procs++ } }
        val cores = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        val now = SystemClock.elapsedRealtime()

        var pct = -1.0
        // Example: 200 ticks over 2000 ms at 100 Hz on 4 cores gives 200 / 100 / 2 / 4 * 100 =
        // 25%. If a process exits between calls the sum can fall, and the negative delta leaves
        // cpu at -1.
        if (lastTicks >= 0 && now > lastAt && procs > 0) {
            // Uses 100 ticks per second if sysconf throws.
            val hz = runCatching { Os.sysconf(OsConstants._SC_CLK_TCK) }.getOrDefault(100L)
            val dT = totalTicks - lastTicks
            if (dT >= 0 && hz > 0)
                pct = (dT / hz.toDouble() / ((now - lastAt) / 1000.0) / cores) * 100.0
        }
        // The baseline is updated even when pct was not computed, so the next call measures from
        // this one.
        lastTicks = totalTicks; lastAt = now

        val rt = Runtime.getRuntime()
        return JSONObject().apply {
            // Rounded to one decimal, e.g. 25.34 becomes 25.3.
            put("cpu", if (pct < 0) -1.0 else Math.round(pct * 10) / 10.0)
            put("cores", cores)
            put("ramApp", pss / 1024)
            put("ramTotal", (mi.totalMem / 1048576).toInt())
            put("ramFree", (mi.availMem / 1048576).toInt())
            put("low", mi.lowMemory)
            put("gfx", gfx / 1024)
            put("heap", ((rt.totalMemory() - rt.freeMemory()) / 1048576).toInt())
            put("procs", procs)
            // The renderer string is capped at 60 characters.
            put("gpu", gpuName().take(60))
        }.toString()
    }
}
