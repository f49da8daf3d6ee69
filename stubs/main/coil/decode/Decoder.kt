// Stand-in for coil 2.x decoders and coil-svg's SvgDecoder (see coil/Coil.kt); SVG through androidsvg.
package coil.decode

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParser
import org.xml.sax.InputSource
import javax.xml.parsers.SAXParserFactory
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

interface Decoder {
    fun decode(): Bitmap

    interface Factory {
        /** A decoder for these bytes, or null to leave them to the next one (BitmapFactory last). */
        fun create(bytes: ByteArray, width: Int, height: Int): Decoder?
    }
}

class SvgDecoder(private val bytes: ByteArray, private val width: Int, private val height: Int) : Decoder {
    override fun decode(): Bitmap {
        // androidsvg 1.2.1 reads element local names, which only Android's default SAX parser
        // reports; on the JVM its handler is fed by a namespace-aware parser here.
        val parser = SVGParser()
        val reader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
        reader.contentHandler = parser
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", parser)
        reader.parse(InputSource(bytes.inputStream()))
        val svg = SVGParser::class.java.getDeclaredField("svgDocument").apply { isAccessible = true }.get(parser) as SVG
        val box = svg.documentViewBox
        var w = svg.documentWidth; var h = svg.documentHeight
        if (w <= 0f || h <= 0f) { w = box?.width() ?: 512f; h = box?.height() ?: 512f }
        if (box == null) svg.setDocumentViewBox(0f, 0f, w, h)
        // Fit the requested size; without one, small SVGs (QR codes) are drawn at 512 px.
        val s = if (width > 0 && height > 0) min(width / w, height / h) else max(1f, 512f / max(w, h))
        svg.setDocumentWidth("100%"); svg.setDocumentHeight("100%")
        val b = Bitmap.createBitmap((w * s).roundToInt().coerceAtLeast(1), (h * s).roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        svg.renderToCanvas(Canvas(b))
        return b
    }

    class Factory : Decoder.Factory {
        override fun create(bytes: ByteArray, width: Int, height: Int) =
            if (String(bytes, 0, min(bytes.size, 1024)).contains("<svg")) SvgDecoder(bytes, width, height) else null
    }
}
