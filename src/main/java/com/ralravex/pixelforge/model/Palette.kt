/*
 * Defines named color sets as immutable values and exposes fixed instances through the companion:
 * four free palettes grouped in BUILT_IN, two flagged premium grouped in PREMIUM, and NEON reused
 * as DEFAULT. Callers read the colors as plain Int values, and nothing here validates or changes
 * them.
 */
package com.ralravex.pixelforge.model

/**
 * As a data class, two palettes with the same name, color list and premium flag compare equal, so
 * equality does not depend on which instance is held.
 */
data class Palette(
    val name: String,
    val colors: List<Int>,
    val isPremium: Boolean = false
) {
    companion object {
        val NEON = Palette(
            name = "Neon",
            colors = listOf(
                -53896, -16714241, -12976364, -5232897,
                -10496, -38091, -60269, -8388864,
                -1, -16777216
            ),
            isPremium = false
        )
        
        val PASTEL = Palette(
            name = "Pastel",
            colors = listOf(
                -19526, -8262, -70, -4522039,
                -4529665, -1524993, -14115, -6106369,
                -1, -16777216
            ),
            isPremium = false
        )
        
        val RETRO = Palette(
            name = "Retro",
            colors = listOf(
                -16777216, -14865581, -8510125, -16742575,
                -5549514, -10528945, -4013113, -3608,
                -65459, -23808, -5081, -16718794,
                -14045697, -8161636, -34904, -13142
            ),
            isPremium = false
        )
        
        val NATURE = Palette(
            name = "Nature",
            colors = listOf(
                -13807594, -10580943, -7356859, -9747930,
                -7640812, -7876885, -331556, -12156236,
                -3308225, -14513374
            ),
            isPremium = false
        )
        
        /**
         * Companion properties initialize top to bottom, so each grouping list must come after the
         * palettes it holds; placed above them it would capture nulls.
         */
        val BUILT_IN = listOf(NEON, PASTEL, RETRO, NATURE)
        
        val CYBERPUNK = Palette(
            name = "Cyberpunk",
            colors = listOf(
                -15924703, -15792053, -14284772, -11267192,
                -2555032, -65426, -44032, -16885
            ),
            isPremium = true
        )
        
        val VAPORWAVE = Palette(
            name = "Vaporwave",
            colors = listOf(
                -16658946, -9328137, -4626433, -13573,
                -1130, -16384095, -36402, -8716842
            ),
            isPremium = true
        )
        
        val PREMIUM = listOf(CYBERPUNK, VAPORWAVE)
        
        val DEFAULT = NEON
    }
}
