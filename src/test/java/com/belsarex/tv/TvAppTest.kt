/*
 * Checks that the running application is TvApp, that it sets its singleton and the media cache,
 * and that its image loader both decodes a PNG file and renders an SVG given as bytes into
 * ImageViews. Both requests finish off the test thread, so the test polls the main looper until
 * both views hold drawables or ten seconds pass. It then checks sizes and pixels, deletes the PNG
 * and loads the same path again to show the memory cache answers on its own.
 */
package com.belsarex.tv

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import coil.Coil
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import coil.transition.Transition
import com.belsarex.tv.player.MediaCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvAppTest {
    /**
     * Casts because a loaded image is expected to be a BitmapDrawable; a view with no drawable
     * would throw here, so callers wait first.
     */
    private fun bitmap(v: ImageView) = (v.drawable as BitmapDrawable).bitmap

    @Test
    fun startsWithImageLoaderThatShowsPngAndSvg() {
        val app = RuntimeEnvironment.getApplication() as TvApp
        assertSame(app, TvApp.instance)
        assertNotNull(MediaCache.cache)

        val png = File(app.cacheDir, "logo.png")
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // As ImageWidget/LogoWidget and QrWidget load.
        val photo = ImageView(app)
        // crossfade(false) keeps the result a plain bitmap drawable rather than a crossfade
        // wrapper, so the cast in bitmap holds.
        Coil.imageLoader(app).enqueue(ImageRequest.Builder(app).data(png.path).target(photo).crossfade(false).build())
        val qr = ImageView(app)
        val svg = "<svg xmlns='http://www.w3.org/2000/svg' viewBox='0 0 20 10'><rect width='10' height='10' fill='#000'/></svg>"
        app.imageLoader.enqueue(ImageRequest.Builder(app).data(ByteBuffer.wrap(svg.toByteArray())).target(qr)
            .transitionFactory(Transition.Factory.NONE).build())

        // The real sleep lets the loader's worker threads progress, and idling the main looper
        // delivers their results to the targets.
        val end = System.currentTimeMillis() + 10_000
        while ((photo.drawable == null || qr.drawable == null) && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(40 to 30, bitmap(photo).width to bitmap(photo).height)
        // The SVG decoder registered by TvApp drew it: black left half, clear right half.
        assertEquals(512 to 256, bitmap(qr).width to bitmap(qr).height)
        assertEquals(Color.BLACK, bitmap(qr).getPixel(100, 100))
        assertEquals(Color.TRANSPARENT, bitmap(qr).getPixel(400, 100))

        // The memory cache serves the same path again at once, with the file gone.
        png.delete()
        val again = ImageView(app)
        again.load(png.path) { crossfade(false) }
        // assertSame passes only if the very same Bitmap instance comes back, which a new decode
        // could not give once the file is deleted; no idling is needed because the answer arrives
        // at once.
        assertSame(bitmap(photo), bitmap(again))
    }
}
