/*
 * Persists a three-layer drawing as a Room row by turning each layer's IntArray into a compact
 * text string and back. fromLayers writes the layers at indices 0, 1 and 2 into the background,
 * main and foreground columns and stamps updatedAt. toLayers rebuilds exactly three named layers
 * from a row, each sized to gridSize squared. serializePixels and deserializePixels form the
 * shared codec, so a change to the token format must be made in both and affects rows already
 * stored.
 */
package com.ralravex.pixelforge.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a pixel art with layer data.
 * Stores all three layers (background, main, foreground) as compressed strings.
 */
@Entity(tableName = "artworks")
data class PixelArt(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val gridSize: Int,
    val backgroundPixels: String,
    val mainPixels: String,
    val foregroundPixels: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val thumbnailPath: String? = null
) {
    
    /**
     * Timestamp converters.
     */
    class Converters {
        /**
         * A null stored value falls back to the current time instead of failing.
         */
        fun fromTimestamp(value: Long?): Long {
            return value ?: System.currentTimeMillis()
        }
        
        fun toTimestamp(value: Long): Long {
            return value
        }
    }
    
    companion object {
        /**
         * Converts an IntArray to a compressed string format.
         * Uses run-length encoding for consecutive transparent pixels.
         */
        fun serializePixels(pixels: IntArray): String {
            // An empty array yields an empty string, which deserializePixels turns into an
            // all-zero array of whatever size it is asked for.
            if (pixels.isEmpty()) return ""
            
            val encoded = mutableListOf<String>()
            var i = 0
            while (i < pixels.size) {
                val color = pixels[i]
                // Only zero is run-length packed; each nonzero color is its own decimal token,
                // negatives included. Example: [0, 0, 5, 0] becomes "T2,5,T1".
                if (color == 0) {
                    // Count consecutive transparent pixels
                    var count = 0
                    while (i < pixels.size && pixels[i] == 0) {
                        count++
                        i++
                    }
                    encoded.add("T$count")
                } else {
                    encoded.add(color.toString())
                    i++
                }
            }
            return encoded.joinToString(",")
        }
        
        /**
         * Converts a compressed string format back to an IntArray.
         * Handles run-length encoded transparent pixels.
         */
        fun deserializePixels(data: String, expectedSize: Int): IntArray {
            val result = IntArray(expectedSize)
            if (data.isEmpty()) return result
            
            val parts = data.split(",")
            var index = 0
            
            for (part in parts) {
                // Color tokens are digits or a leading minus sign, so the T prefix alone separates
                // runs from colors.
                if (part.startsWith("T")) {
                    // Transparent run-length encoded
                    val count = part.substring(1).toIntOrNull() ?: 0
                    // Already initialized to 0, so just skip count positions
                    index += count
                } else {
                    // Regular color value
                    val color = part.toIntOrNull() ?: 0
                    // Colors past expectedSize are dropped instead of throwing. An unparsable
                    // token still writes 0 and advances one slot, so later colors keep their
                    // positions. Example: "T2,5,T1" with size 4 gives [0, 0, 5, 0].
                    if (index < expectedSize) {
                        result[index] = color
                    }
                    index++
                }
            }
            
            return result
        }
        
        /**
         * Creates a PixelArt instance from current layer data.
         */
        fun fromLayers(
            name: String,
            gridSize: Int,
            layers: List<Layer>,
            existingId: Long = 0,
            thumbnailPath: String? = null,
            createdAt: Long = System.currentTimeMillis()
        ): PixelArt {
            // A missing layer serializes to an empty string, which toLayers restores as a fully
            // transparent layer.
            val bgLayer = layers.getOrNull(0)
            val mainLayer = layers.getOrNull(1)
            val fgLayer = layers.getOrNull(2)
            
            // With existingId left at 0, the autoGenerate key lets Room assign a new id on insert.
            // Passing the stored id and createdAt keeps the row's identity and creation time while
            // updatedAt is refreshed.
            return PixelArt(
                id = existingId,
                name = name,
                gridSize = gridSize,
                backgroundPixels = serializePixels(bgLayer?.pixels ?: IntArray(0)),
                mainPixels = serializePixels(mainLayer?.pixels ?: IntArray(0)),
                foregroundPixels = serializePixels(fgLayer?.pixels ?: IntArray(0)),
                createdAt = createdAt,
                updatedAt = System.currentTimeMillis(),
                thumbnailPath = thumbnailPath
            )
        }
        
        /**
         * Converts stored pixel data back to layers.
         */
        fun toLayers(art: PixelArt): List<Layer> {
            val gridSize = art.gridSize
            val pixelCount = gridSize * gridSize
            
            val bgLayer = Layer("Background", gridSize).apply {
                val data = deserializePixels(art.backgroundPixels, pixelCount)
                // Copying only the shorter length keeps the copy in bounds if the layer's array
                // size differs from the decoded one, for example 256 pixels for a gridSize of 16.
                System.arraycopy(data, 0, pixels, 0, minOf(data.size, pixels.size))
            }
            
            val mainLayer = Layer("Main", gridSize).apply {
                val data = deserializePixels(art.mainPixels, pixelCount)
                System.arraycopy(data, 0, pixels, 0, minOf(data.size, pixels.size))
            }
            
            val fgLayer = Layer("Foreground", gridSize).apply {
                val data = deserializePixels(art.foregroundPixels, pixelCount)
                System.arraycopy(data, 0, pixels, 0, minOf(data.size, pixels.size))
            }
            
            return listOf(bgLayer, mainLayer, fgLayer)
        }
    }
}
