// Stand-in for media3's media cache (plain): the cache and its data source factory hold their settings, no I/O.
package androidx.media3.datasource.cache

import androidx.media3.database.DatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.FileDataSource
import java.io.File

interface Cache
interface CacheEvictor

class LeastRecentlyUsedCacheEvictor(private val maxBytes: Long) : CacheEvictor

/**
 * This SimpleCache neither creates nor locks cacheDir, while media3's SimpleCache claims the
 * folder, so a second instance on it throws.
 */
class SimpleCache(private val cacheDir: File, private val evictor: CacheEvictor, private val databaseProvider: DatabaseProvider) : Cache

class CacheDataSource {
    class Factory : DataSource.Factory {
        private var cache: Cache? = null
        private var upstream: DataSource.Factory? = null
        private var cacheRead: DataSource.Factory = FileDataSource.Factory()
        private var flags = 0
        fun setCache(cache: Cache) = apply { this.cache = cache }
        fun setUpstreamDataSourceFactory(factory: DataSource.Factory?) = apply { upstream = factory }
        fun setCacheReadDataSourceFactory(factory: DataSource.Factory) = apply { cacheRead = factory }
        fun setFlags(flags: Int) = apply { this.flags = flags }
    }

    companion object {
        const val FLAG_IGNORE_CACHE_ON_ERROR = 2
    }
}
