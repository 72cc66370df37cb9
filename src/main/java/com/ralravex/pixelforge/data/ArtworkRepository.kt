/*
 * Wraps the artwork DAO and a PNG exporter in suspend calls that run their disk and database work
 * on the IO dispatcher. Saving renders the layers into a thumbnail, writes it under the app's
 * thumbnails folder, stores the row, then removes the thumbnail the row used to name. Loading
 * turns a stored row back into layers. Deleting removes the thumbnail file before the row.
 */
package com.ralravex.pixelforge.data

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.model.PixelArt
import com.ralravex.pixelforge.util.PngExporter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtworkRepository(private val context: Context) {

    private val dao = AppDatabase.getInstance(context).artworkDao()
    private val exporter = PngExporter(context)

    /**
     * Taken straight from the DAO and not wrapped in withContext.
     */
    val allArtworks: LiveData<List<PixelArt>> = dao.getAllArtworks()

    // ── Save artwork ──────────────────────────────────────────────────────────
    suspend fun saveArtwork(
        name: String,
        gridSize: Int,
        layers: List<Layer>,
        existingId: Long = 0
    ): Long {
        return withContext(Dispatchers.IO) {
            // Render thumbnail
            val bitmap = exporter.renderLayersToBitmap(layers, gridSize)
            val thumbnailPath = saveThumbnail(bitmap, name)
            // Read before the insert, because after it the row holds the new path.
            val oldThumbnail = if (existingId != 0L) dao.getArtworkById(existingId)?.thumbnailPath else null

            val artwork = PixelArt.fromLayers(
                name = name,
                gridSize = gridSize,
                layers = layers,
                existingId = existingId,
                thumbnailPath = thumbnailPath
            )
            val id = dao.insertArtwork(artwork)
            // The row now names the new thumbnail: the old one goes
            if (oldThumbnail != null && oldThumbnail != thumbnailPath) File(oldThumbnail).delete()
            id
        }
    }

    // ── Load artwork ──────────────────────────────────────────────────────────
    suspend fun loadArtwork(id: Long): Pair<PixelArt, List<Layer>>? {
        return withContext(Dispatchers.IO) {
            // An unknown id gives null instead of throwing.
            val artwork = dao.getArtworkById(id) ?: return@withContext null
            val layers = PixelArt.toLayers(artwork)
            Pair(artwork, layers)
        }
    }

    // ── Delete artwork ────────────────────────────────────────────────────────
    suspend fun deleteArtwork(artwork: PixelArt) {
        withContext(Dispatchers.IO) {
            // File.delete returns false rather than throwing, so the row is removed even if the
            // file is already gone.
            artwork.thumbnailPath?.let { File(it).delete() }
            dao.deleteArtwork(artwork)
        }
    }

    // ── Export as PNG ─────────────────────────────────────────────────────────
    suspend fun exportAsPng(
        name: String,
        layers: List<Layer>,
        gridSize: Int,
        scale: Int = 1
    ): File {
        return withContext(Dispatchers.IO) {
            val bitmap = exporter.renderLayersToBitmap(layers, gridSize, scale)
            exporter.saveBitmapToPng(bitmap, name)
        }
    }

    // ── Export for sharing ────────────────────────────────────────────────────
    suspend fun getShareBitmap(
        layers: List<Layer>,
        gridSize: Int,
        scale: Int = 8
    ): Bitmap {
        return withContext(Dispatchers.IO) {
            // Same renderer as export, but the default scale is 8 instead of 1 and nothing is
            // written to disk.
            exporter.renderLayersToBitmap(layers, gridSize, scale)
        }
    }

    // ── Save thumbnail ────────────────────────────────────────────────────────
    private fun saveThumbnail(bitmap: Bitmap, name: String): String {
        val dir = File(context.filesDir, "thumbnails").also { it.mkdirs() }
        // For example, "My art/v2" becomes "My_art_v2".
        val safeName = name.replace(' ', '_').replace('/', '_')
        // The millisecond suffix gives every save a new path, even when the name is the same.
        val file = File(dir, "${safeName}_${System.currentTimeMillis()}.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    suspend fun getArtworkCount(): Int {
        return withContext(Dispatchers.IO) { dao.getArtworkCount() }
    }
}
