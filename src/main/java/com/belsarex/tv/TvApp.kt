/*
 * Application subclass that stores itself in a static field at startup, initializes MediaCache,
 * and acts as Coil's ImageLoaderFactory. The loader it returns decodes SVG and crossfades, with
 * memory and disk caches built by the companion helpers.
 */
package com.belsarex.tv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.belsarex.tv.player.MediaCache
import okio.Path.Companion.toOkioPath

/**
 * Process singleton. Provides Coil's ImageLoader with a tuned memory/disk cache.
 */
class TvApp : Application(), ImageLoaderFactory {

    companion object {
        /**
         * Assigned in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: TvApp
            private set

        private fun buildMemoryCache(app: TvApp): MemoryCache {
            return MemoryCache.Builder(app)
                .maxSizePercent(0.25) // 25% of app heap for images
                .build()
        }

        private fun buildDiskCache(app: TvApp): DiskCache {
            return DiskCache.Builder()
                .directory(app.cacheDir.resolve("image_cache").toOkioPath())
                .maxSizeBytes(128L * 1024 * 1024) // 128 MB image disk budget
                .build()
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MediaCache.init(this)
    }

    /**
     * Coil calls this when it first needs the app-wide loader; the cache lambdas run lazily, so
     * cache directories and sizes are resolved only when images load.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components { add(SvgDecoder.Factory()) }
        .memoryCache { TvApp.buildMemoryCache(this) }
        .diskCache { TvApp.buildDiskCache(this) }
        .crossfade(true)
        .build()
}
