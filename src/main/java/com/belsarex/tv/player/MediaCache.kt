/*
 * Holds one process-wide media cache and builds data source factories that read through it. init
 * must run before buildCacheDataSourceFactory for caching to take effect; until then the factory
 * falls back to the plain upstream chain.
 */
package com.belsarex.tv.player

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

// ExoPlayer için basit bir önbellek sarmalayıcısı.
object MediaCache {

    // 512 MB
    private const val MAX_CACHE_SIZE = 512L * 1024 * 1024

    /**
     * Null until init succeeds; outside readers go through the synchronized cache getter.
     */
    private var simpleCache: SimpleCache? = null

    /** Önbelleği bir kez başlatır. */
    @Synchronized
    fun init(context: Context) {
        // Repeated calls keep the first instance, so the cache directory and database are opened
        // only once.
        if (simpleCache != null) return
        val cacheDir = File(context.cacheDir, "exoplayer_media_cache")
        val database = StandaloneDatabaseProvider(context)
        simpleCache = SimpleCache(cacheDir, LeastRecentlyUsedCacheEvictor(MAX_CACHE_SIZE), database)
    }

    val cache: SimpleCache?
        @Synchronized get() = simpleCache

    fun buildCacheDataSourceFactory(context: Context): DataSource.Factory {
        val upstreamFactory = DefaultHttpDataSource.Factory().apply {
            setAllowCrossProtocolRedirects(true)
            setConnectTimeoutMs(15_000)
            setReadTimeoutMs(30_000)
            setUserAgent("SignPlayer-ExoPlayer/2.2 (Android TV)")
        }
        val defaultFactory: DataSource.Factory = DefaultDataSource.Factory(context, upstreamFactory)
        // Önbellek yoksa doğrudan kaynak kullanılır
        val cache = simpleCache ?: return defaultFactory
        return CacheDataSource.Factory().apply {
            setCacheReadDataSourceFactory(FileDataSource.Factory())
            setCache(cache)
            setUpstreamDataSourceFactory(defaultFactory)
            setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    }
}
