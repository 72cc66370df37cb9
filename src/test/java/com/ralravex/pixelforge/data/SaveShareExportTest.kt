/*
 * Drives saving, loading, sharing and exporting through the canvas screen and its view model, then
 * reads the results back through the repository, the written files and the started intents. Saving
 * and exporting finish on other threads, so each step waits for the "Artwork saved" toast or for
 * the export event before it reads anything.
 */
package com.ralravex.pixelforge.data

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.EditText
import android.widget.Spinner
import com.google.android.material.chip.Chip
import com.ralravex.pixelforge.AppTest
import com.ralravex.pixelforge.R
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SaveShareExportTest : AppTest() {

    /**
     * The colour a fresh canvas draws with, and every tap in these tests leaves it.
     */
    private val pink = 0xFFFF2D78.toInt()

    private fun count() = runBlocking { app.repository.getArtworkCount() }
    private fun load(id: Long) = runBlocking { app.repository.loadArtwork(id) }

    /**
     * Goes through the real dialog: the save button, the only EditText in it, and then the
     * positive button.
     */
    private fun saveThroughDialog(name: String) {
        click(R.id.btn_save)
        dialog.views(EditText::class.java).single().setText(name)
        press()
    }

    @Test
    fun saveStoresOneRowWithAThumbnailAndSavingAgainUpdatesIt() {
        tap(1, 1)
        // A name made only of blanks must not create a row.
        saveThroughDialog("   ")
        // A short sleep and an idle give any stray background save time to land before the row
        // count is checked.
        Thread.sleep(100)
        idle()
        assertEquals(0, count())

        saveThroughDialog("Sunset")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Artwork saved" }
        val (art, layers) = load(1)!!
        assertEquals(listOf("Sunset", 16), listOf(art.name, art.gridSize))
        // Taps land on the middle layer, Main, so only index 1 holds pink.
        assertEquals(listOf(0, pink, 0), layers.map { it.getPixel(1, 1) })
        val thumbnail = BitmapFactory.decodeFile(art.thumbnailPath)
        // The thumbnail has one pixel per cell, so a 16 grid gives 16 pixels wide and cell (1,1)
        // maps to pixel (1,1).
        assertEquals(16, thumbnail.width)
        assertEquals(pink, thumbnail.getPixel(1, 1))

        ShadowToast.reset()
        tap(2, 2)
        saveThroughDialog("Sunset 2")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Artwork saved" }
        // The second save updates row 1 in place and does not add a row.
        assertEquals(1, count())
        val (again, againLayers) = load(1)!!
        assertEquals("Sunset 2", again.name)
        assertEquals(pink, againLayers[1].getPixel(2, 2))
    }

    @Test
    fun aNameWithPathSegmentsKeepsTheThumbnailAndTheExportInTheirFolders() {
        tap(1, 1)
        // The slashes and dots in the name must not move the thumbnail or the export out of their
        // folders. The export writer turns each slash into an underscore.
        saveCanvas("../Day/Night")
        val thumbnail = File(load(1)!!.first.thumbnailPath!!)
        assertEquals(File(app.filesDir, "thumbnails"), thumbnail.parentFile)
        assertTrue(thumbnail.exists())

        canvasViewModel.exportPng()
        waitUntil { canvasViewModel.exportEvent.value != null }
        assertEquals(File(app.filesDir, "exports"), canvasViewModel.exportEvent.value!!.parentFile)
    }

    @Test
    fun shareStartsAChooserForAFileProviderPngOfTheVisibleLayers() {
        tap(1, 1)
        // Selects the Foreground layer, and the blue tap then lands there.
        view<Chip>(R.id.chip_layer_fg).performClick()
        canvasViewModel.setColor(Color.BLUE)
        tap(3, 3)
        view<Chip>(R.id.chip_layer_fg).performLongClick() // hidden: left out of the PNG

        click(R.id.btn_export)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "image/png"), listOf(send.action, send.type))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The URI must come from the app's FileProvider, so the chooser gets a content URI and not
        // a file path.
        assertEquals(listOf("content", "com.ralravex.pixelforge.fileprovider"), listOf(uri.scheme, uri.authority))

        val png = activity.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }
        // A 16 grid exported at 128 pixels gives 8 pixels per cell. Pixels 8 and 15 lie in cell
        // (1,1), which is pink. Pixel 28, that is 3 × 8 + 4, is the centre of cell (3,3), whose
        // only colour is on the hidden layer, so it reads 0.
        assertEquals(listOf(128, 128), listOf(png.width, png.height))
        assertEquals(listOf(pink, pink, 0), listOf(png.getPixel(8, 8), png.getPixel(15, 15), png.getPixel(3 * 8 + 4, 3 * 8 + 4)))
    }

    @Test
    fun exportWritesAnEightTimesPngNamedAfterTheArtwork() {
        // Cell (0,0) covers pixels 0 to 7, so pixel (7,7) is pink and pixel (8,8) falls in the
        // empty cell (1,1).
        tap(0, 0)
        saveCanvas("Moon")
        canvasViewModel.exportPng()
        waitUntil { canvasViewModel.exportEvent.value != null }
        val file: File = canvasViewModel.exportEvent.value!!
        assertEquals("Moon.png", file.name)
        val png = BitmapFactory.decodeFile(file.path)
        assertEquals(listOf(128, pink, 0), listOf(png.width, png.getPixel(7, 7), png.getPixel(8, 8)))
    }

    @Test
    fun loadArtworkBringsBackSizeLayersAndPixels() {
        // Spinner position 1 is the 32 grid. Main gets (20,30), then the Background chip moves the
        // next tap to layer 0.
        view<Spinner>(R.id.spinner_canvas_size).setSelection(1)
        idle()
        tap(20, 30)
        view<Chip>(R.id.chip_layer_bg).performClick()
        tap(31, 0)
        saveCanvas("Big")
        // Going back to 16 gives a blank canvas, so whatever is drawn after the load can only come
        // from the saved row.
        view<Spinner>(R.id.spinner_canvas_size).setSelection(0)
        idle()
        assertEquals(16, canvasViewModel.gridSize.value)

        canvasViewModel.loadArtwork(1)
        waitUntil { canvasViewModel.gridSize.value == 32 }
        assertEquals(listOf(32, 32, 32), canvasViewModel.layers.value!!.map { it.gridSize })
        assertEquals(listOf(pink, pink), listOf(pixel(1, 20, 30), pixel(0, 31, 0)))
        // Exactly two coloured cells prove the load added nothing.
        assertEquals(2, canvasViewModel.layers.value!!.sumOf { layer -> layer.pixels.count { it != 0 } })
    }
}
