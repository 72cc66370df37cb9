package com.ralravex.pixelforge.util

import android.content.Context
import android.graphics.Bitmap
import com.ralravex.pixelforge.model.Layer
import java.io.File

class PngExporter(private val context: Context) {

    /**
     * Composites the visible layers bottom to top and draws each cell
     * as [scale] × [scale] pixels.
     */
    fun renderLayersToBitmap(layers: List<Layer>, gridSize: Int, scale: Int = 1): Bitmap {
        // Hidden layers are dropped before flattening; list order is bottom to top.
        val composite = ColorUtils.flattenLayers(layers.filter { it.visible }.map { it.pixels }, gridSize)
        val size = gridSize * scale
        // Pixel i is at row i / size and column i % size; dividing each by scale gives the cell.
        // Grid 2, scale 3: i = 20 is row 3, column 2, so cell x 0, y 1, which is composite[2].
        val pixels = IntArray(size * size) { i -> composite[(i / size / scale) * gridSize + (i % size) / scale] }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    /** Writes a PNG in the app's own storage. */
    fun saveBitmapToPng(bitmap: Bitmap, name: String): File =
        writePng(File(context.filesDir, "exports"), bitmap, name)

    /** Writes a PNG in the cache folder that the FileProvider shares (res/xml/file_paths.xml). */
    fun saveBitmapToCache(bitmap: Bitmap, name: String): File =
        writePng(File(context.cacheDir, "shared"), bitmap, name)

    private fun writePng(dir: File, bitmap: Bitmap, name: String): File {
        dir.mkdirs()
        // Slashes become underscores, so a name like "../Day/Night" stays inside dir.
        val file = File(dir, "${name.replace('/', '_')}.png")
        // use closes the stream even if compress throws; PNG is lossless and takes no notice of
        // the quality value.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
