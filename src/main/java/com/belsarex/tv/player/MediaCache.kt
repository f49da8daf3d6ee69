/*
 * Holds one process-wide media cache and builds data source factories that read through it. init
 * must run before buildCacheDataSourceFactory for caching to take effect; until then the factory
 * falls back to the plain upstream chain.
 */
package com.belsarex.tv.player

import A.c_2
import K0.e_2
import W.s_2
import Z.g_2
import Z.r_2
import a0.v_2
import android.content.Context
import java.io.File

// ExoPlayer için basit bir önbellek sarmalayıcısı.
object MediaCache {

    // 512 MB
    private const val MAX_CACHE_SIZE = 512L * 1024 * 1024

    /**
     * Null until init succeeds; outside readers go through the synchronized cache getter.
     */
    private var simpleCache: v_2? = null

    /** Önbelleği bir kez başlatır. */
    @Synchronized
    fun init(context: Context) {
        // Repeated calls keep the first instance, so the cache directory and database are opened
        // only once.
        if (simpleCache != null) return
        val cacheDir = File(context.cacheDir, "exoplayer_media_cache")
        val database = Y.c_2(
            context.applicationContext,
            "exoplayer_internal.db",
            null,
            1
        )
        simpleCache = v_2(cacheDir, a0.s_2(), database)
    }

    val cache: v_2?
        @Synchronized get() = simpleCache

    fun buildCacheDataSourceFactory(context: Context): g_2 {
        val upstreamFactory = e_2(1).apply {
            g = true
            a = 15_000
            b = 30_000
            l = "SignPlayer-ExoPlayer/2.2 (Android TV)"
        }
        val defaultFactory: g_2 = c_2(context, upstreamFactory)
        // Önbellek yoksa doğrudan kaynak kullanılır
        val cache = simpleCache ?: return defaultFactory
        return s_2().apply {
            g = r_2()
            b = cache
            h_2 = defaultFactory
            a = 2
        }
    }
}
