/*
 * Checks that launching the app yields PixelForgeApp with the canvas screen shown, and that each
 * bottom navigation item swaps in its own fragment.
 */
package com.ralravex.pixelforge

import android.view.View
import com.ralravex.pixelforge.ui.canvas.CanvasFragment
import com.ralravex.pixelforge.ui.gallery.GalleryFragment
import com.ralravex.pixelforge.ui.palette.PaletteFragment
import com.ralravex.pixelforge.ui.store.StoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {

    @Test
    fun startsOnTheCanvasAndEachTabOpensItsScreen() {
        assertTrue(activity.application is PixelForgeApp)
        assertTrue(shownFragment is CanvasFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pixel_canvas)!!.visibility)

        // mapOf keeps insertion order, so the canvas tab is opened last, after the canvas screen
        // has been left, and it must come back.
        val screens = mapOf(
            R.id.nav_gallery to GalleryFragment::class.java,
            R.id.nav_palette to PaletteFragment::class.java,
            R.id.nav_store to StoreFragment::class.java,
            R.id.nav_canvas to CanvasFragment::class.java
        )
        for ((item, screen) in screens) {
            openTab(item)
            assertEquals(screen, shownFragment.javaClass)
            assertTrue(shownFragment.requireView().isShown)
        }
    }
}
