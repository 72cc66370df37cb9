package com.ralravex.pixelforge.model

/**
 * Represents a single layer in a pixel art with independent pixel data.
 * 
 * @property name The display name of the layer
 * @property gridSize The width and height of the square grid
 * @property visible Whether this layer is visible in the composite
 * @property pixels The pixel data as a flat array of color values
 */
data class Layer(
    val name: String,
    val gridSize: Int,
    var visible: Boolean = true
) {
    
    /**
     * Pixel data stored as a flat array where pixels[y * gridSize + x] 
     * represents the color at position (x, y). Default color is transparent (0).
     */
    val pixels: IntArray = IntArray(gridSize * gridSize) { 0 }
    
    /**
     * Gets the color at the specified coordinates.
     * @param x X coordinate (0 to gridSize-1)
     * @param y Y coordinate (0 to gridSize-1)
     * @return Color value at (x, y), or transparent (0) if out of bounds
     */
    fun getPixel(x: Int, y: Int): Int {
        return if (x in 0 until gridSize && y in 0 until gridSize) {
            pixels[y * gridSize + x]
        } else {
            0 // Transparent
        }
    }
    
    /**
     * Sets the color at the specified coordinates.
     * @param x X coordinate (0 to gridSize-1)
     * @param y Y coordinate (0 to gridSize-1)
     * @param color Color value to set
     */
    fun setPixel(x: Int, y: Int, color: Int) {
        if (x in 0 until gridSize && y in 0 until gridSize) {
            pixels[y * gridSize + x] = color
        }
    }
    
    /**
     * Clears all pixels in the layer to transparent (0).
     */
    fun clear() {
        pixels.fill(0)
    }
    
    /**
     * Creates a deep copy of this layer.
     * @return New Layer instance with identical properties and pixel data
     */
    fun deepCopy(): Layer {
        val copy = Layer(name, gridSize, visible)
        System.arraycopy(pixels, 0, copy.pixels, 0, pixels.size)
        return copy
    }
    
    /**
     * Checks if two layers are equal including pixel data.
     * Arrays don't implement equals properly in data classes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Layer) return false
        return name == other.name && 
               gridSize == other.gridSize && 
               visible == other.visible &&
               pixels.contentEquals(other.pixels)
    }
    
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + gridSize
        result = 31 * result + visible.hashCode()
        result = 31 * result + pixels.contentHashCode()
        return result
    }
}
