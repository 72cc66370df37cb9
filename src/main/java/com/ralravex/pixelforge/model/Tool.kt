package com.ralravex.pixelforge.model

/**
 * Enumeration of drawing tools available in the editor.
 */
enum class Tool(val displayName: String) {
    PENCIL("Pencil"),
    ERASER("Eraser"),
    FILL("Fill"),
    COLOR_PICKER("Color Picker"),
    EYEDROPPER("Eyedropper");
    
    companion object {
        /**
         * Gets the tool at the specified ordinal index.
         * @param ordinal The ordinal index of the tool
         * @return The Tool at that index, or PENCIL if invalid
         */
        fun fromOrdinal(ordinal: Int): Tool {
            return values().getOrElse(ordinal) { PENCIL }
        }
    }
}
