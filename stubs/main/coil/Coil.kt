// Stand-in for coil 2.x (the image loader): a small working replacement with the members this app calls.
package coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import coil.decode.Decoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.Disposable
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.target.ImageViewTarget
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.WeakHashMap
import java.util.concurrent.Executors

interface ImageLoaderFactory {
    fun newImageLoader(): ImageLoader
}

class ComponentRegistry {
    class Builder {
        internal val decoders = ArrayList<Decoder.Factory>()
        fun add(factory: Decoder.Factory) = apply { decoders += factory }
    }
}

/** Loads off the main thread and delivers on it; memory-cache hits are delivered at once. */
class ImageLoader private constructor(
    internal val context: Context,
    private val decoders: List<Decoder.Factory>,
    memory: () -> MemoryCache?,
    disk: () -> DiskCache?,
) {
    private val memoryCache by lazy(memory)
    private val diskCache by lazy(disk)
    private val http by lazy { OkHttpClient() }
    private val main = Handler(Looper.getMainLooper())
    private val exec = Executors.newFixedThreadPool(4) { r -> Thread(r, "coil").apply { isDaemon = true } }
    private val views = WeakHashMap<ImageView, Disposable>()

    class Builder(private val context: Context) {
        private val reg = ComponentRegistry.Builder()
        // Without memoryCache() or diskCache() this loader caches nothing, unlike coil, whose
        // builder makes a default memory cache and disk cache.
        private var memory: () -> MemoryCache? = { null }
        private var disk: () -> DiskCache? = { null }
        private var crossfade = false
        fun components(builder: ComponentRegistry.Builder.() -> Unit) = apply { reg.builder() }
        fun memoryCache(initializer: () -> MemoryCache?) = apply { memory = initializer }
        fun diskCache(initializer: () -> DiskCache?) = apply { disk = initializer }
        // The value is stored only, and build() never passes it on, unlike coil, where it sets the
        // default crossfade transition for requests.
        fun crossfade(enable: Boolean) = apply { crossfade = enable }
        fun build() = ImageLoader(context.applicationContext ?: context, reg.decoders, memory, disk)
    }

    fun enqueue(request: ImageRequest): Disposable {
        val d = Disposable()
        val start = Runnable {
            // A new request for an ImageView cancels the one before it, as in coil.
            (request.target as? ImageViewTarget)?.let { views.put(it.view, d)?.dispose() }
            request.target?.onStart(null)
            request.listener?.onStart(request)
            val key = key(request)
            val hit = key?.let { memoryCache?.get(it) }
            if (hit != null) deliver(request, d, Result.success(hit))
            else exec.execute {
                val r = runCatching { decode(request).also { b -> key?.let { memoryCache?.set(it, b) } } }
                main.post { deliver(request, d, r) }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) start.run() else main.post(start)
        return d
    }

    private fun deliver(request: ImageRequest, d: Disposable, r: Result<Bitmap>) {
        if (d.isDisposed) { request.listener?.onCancel(request); return }
        val b = r.getOrElse { e ->
            request.target?.onError(null)
            request.listener?.onError(request, ErrorResult(e))
            return
        }
        val dr = BitmapDrawable(context.resources, b)
        request.target?.onSuccess(dr)
        request.listener?.onSuccess(request, SuccessResult(dr))
    }

    private fun key(r: ImageRequest): String? =
        if (r.data is ByteBuffer || r.data == null) null else "${r.data}#${r.width}x${r.height}"

    private fun decode(r: ImageRequest): Bitmap {
        val data = r.data
        val bytes = when {
            data is ByteBuffer -> data.duplicate().let { b -> ByteArray(b.remaining()).also { b.get(it) } }
            data is File -> data.readBytes()
            "$data".startsWith("http://") || "$data".startsWith("https://") -> "$data".let { u ->
                diskCache?.get(u) ?: fetch(u).also { diskCache?.put(u, it) } }
            else -> File("$data".removePrefix("file://")).readBytes()
        }
        decoders.firstNotNullOfOrNull { it.create(bytes, r.width, r.height) }?.let { return it.decode() }
        val o = BitmapFactory.Options()
        // With no size() set, this decodes at full size, while coil sizes a request for an
        // ImageView target to the view.
        if (r.width > 0 && r.height > 0) {
            // Subsample while the image stays at least the requested size.
            o.inJustDecodeBounds = true
            o.inSampleSize = 1
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o)
            while (o.outWidth / (o.inSampleSize * 2) >= r.width && o.outHeight / (o.inSampleSize * 2) >= r.height) o.inSampleSize *= 2
            o.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, o) ?: throw IOException("Cannot decode ${r.data}")
    }

    private fun fetch(url: String): ByteArray = http.newCall(Request.Builder().url(url).build()).execute().use {
        if (!it.isSuccessful) throw IOException("HTTP ${it.code} $url")
        it.body!!.bytes()
    }
}

object Coil {
    private var loader: ImageLoader? = null

    /** The Application's loader (ImageLoaderFactory), made once per Application. */
    @JvmStatic @Synchronized
    fun imageLoader(context: Context): ImageLoader {
        val app = context.applicationContext ?: context
        loader?.let { if (it.context === app) return it }
        return ((app as? ImageLoaderFactory)?.newImageLoader() ?: ImageLoader.Builder(app).build()).also { loader = it }
    }
}

val Context.imageLoader: ImageLoader get() = Coil.imageLoader(this)

inline fun ImageView.load(
    data: Any?,
    imageLoader: ImageLoader = context.imageLoader,
    builder: ImageRequest.Builder.() -> Unit = {},
): Disposable = imageLoader.enqueue(ImageRequest.Builder(context).data(data).target(this).apply(builder).build())
