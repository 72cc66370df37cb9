/*
 * Checks the gallery screen against rows the tests write straight into the repository. It covers
 * ordering, the size label, the thumbnail, opening a row in the canvas and deleting a row. Room
 * answers off the main thread, so each test waits for the list or the empty state to settle before
 * asserting.
 */
package com.ralravex.pixelforge.ui.gallery

import android.graphics.Color
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.ItemGalleryArtworkBinding
import com.ralravex.pixelforge.model.Layer
import com.ralravex.pixelforge.ui.canvas.CanvasFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test

class GalleryFragmentTest : AppTest() {

    private val list get() = view<RecyclerView>(R.id.gallery_recycler)
    private val emptyState get() = view<View>(R.id.empty_state)
    private fun row(i: Int) = ItemGalleryArtworkBinding.bind(list.getChildAt(i))

    /**
     * Saves three layers of the given size, with one red cell at the top right of Main, and
     * returns the new row id.
     */
    private fun save(name: String, size: Int): Long = runBlocking {
        val layers = listOf("Background", "Main", "Foreground").map { Layer(it, size) }
        layers[1].setPixel(size - 1, 0, Color.RED)
        app.repository.saveArtwork(name, size, layers)
    }

    @Test
    fun listsSavedArtworksNewestFirstAndFollowsSaves() {
        openTab(R.id.nav_gallery)
        // With no rows the empty state must appear first, and the list must then follow later
        // saves without reopening.
        waitUntil { emptyState.visibility == View.VISIBLE }

        save("Old", 16)
        save("New", 32)
        waitUntil { list.childCount == 2 }
        // The row saved last is listed first.
        assertEquals(listOf("New", "Old"), (0..1).map { row(it).artworkName.text.toString() })
        assertEquals(listOf("32×32", "16×16"), (0..1).map { row(it).artworkSize.text.toString() })
        assertNotNull(row(0).artworkThumbnail.drawable)
        assertEquals(View.GONE, emptyState.visibility)
    }

    @Test
    fun tappingAnArtworkOpensItInTheCanvasAtItsOwnSize() {
        save("Small", 16)
        save("Big", 64)
        openTab(R.id.nav_gallery)
        waitUntil { list.childCount == 2 }

        // Row 0 is the 64 grid saved last. Opening it must switch to the canvas tab and load it at
        // its own size.
        row(0).root.performClick()
        waitUntil { shownFragment is CanvasFragment && canvasViewModel.gridSize.value == 64 }
        // The loaded size reaches the view model before the size spinner is updated, so the loop
        // gives the screen a few passes before the spinner is checked.
        repeat(5) { Thread.sleep(20); idle() } // the canvas screen has laid out its size spinner
        assertEquals(64, canvasViewModel.gridSize.value)
        assertEquals(2, view<Spinner>(R.id.spinner_canvas_size).selectedItemPosition)
        // At size 64 the red cell was written at (63,0) on Main.
        assertEquals(Color.RED, pixel(1, 63, 0))
    }

    @Test
    fun deleteRemovesTheRowAndItsThumbnail() {
        val id = save("Doomed", 16)
        val thumbnail = File(runBlocking { app.repository.loadArtwork(id) }!!.first.thumbnailPath!!)
        openTab(R.id.nav_gallery)
        waitUntil { list.childCount == 1 }

        // Deleting must remove the database row and its thumbnail file and empty the list.
        row(0).btnDelete.performClick()
        waitUntil { emptyState.visibility == View.VISIBLE }
        assertEquals(0, runBlocking { app.repository.getArtworkCount() })
        assertFalse(thumbnail.exists())
        assertEquals(0, list.childCount)
    }
}
