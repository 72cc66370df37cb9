package com.ralravex.pixelforge

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralravex.pixelforge.data.AppDatabase
import com.ralravex.pixelforge.ui.canvas.CanvasViewModel
import com.ralravex.pixelforge.ui.canvas.PixelCanvasView
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Starts the app as Android does (PixelForgeApp, then MainActivity) and drives it as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * JUnit makes a new instance for each test, so each test starts its own activity the first
     * time this is used.
     */
    val activity: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    val app get() = activity.application as PixelForgeApp
    /**
     * Scoped to the activity, so this is the same instance the canvas screen uses.
     */
    val canvasViewModel get() = ViewModelProvider(activity)[CanvasViewModel::class.java]
    val canvas get() = view<PixelCanvasView>(R.id.pixel_canvas)

    val shownFragment: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!

    /**
     * The !! fails the test at once when the view is not on the current screen.
     */
    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room and the IO dispatcher answer on other threads: idle the main looper until [done]. */
    fun waitUntil(done: () -> Boolean) {
        // A five-second limit, so a condition that never comes true fails the test instead of
        // hanging it.
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short sleep gives the background thread time to post its result before the
            // looper runs.
            Thread.sleep(10)
            idle()
        }
    }

    fun openTab(itemId: Int) {
        view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = itemId
        idle()
    }

    // ── Canvas gestures: cells are addressed as the grid's x, y ──
    fun stroke(vararg cells: Pair<Int, Int>) {
        // The first cell sends a down event and each later cell a move; the last cell is sent
        // again as the lift.
        cells.forEachIndexed { i, cell ->
            touch(if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, cell)
        }
        touch(MotionEvent.ACTION_UP, cells.last())
        idle()
    }

    fun tap(x: Int, y: Int) = stroke(x to y)

    private fun touch(action: Int, cell: Pair<Int, Int>) {
        val (px, py) = cellCentre(cell.first, cell.second)
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0))
    }

    /** Where the canvas view draws the centre of a cell: the grid is fitted and centred. */
    fun cellCentre(x: Int, y: Int): Pair<Float, Float> {
        val n = canvasViewModel.gridSize.value!!
        // The cell side is the shorter edge over n. For a 480 × 640 view with n = 16, the side is
        // 30 and the offsets are 0 and 80, so cell (0, 0) is centred at (15, 95).
        val size = minOf(canvas.width, canvas.height).toFloat() / n
        return (canvas.width - size * n) / 2 + (x + 0.5f) * size to (canvas.height - size * n) / 2 + (y + 0.5f) * size
    }

    /** Saves the canvas as the save dialog does and waits for the "saved" toast. */
    fun saveCanvas(name: String) {
        // Reset first, so a toast from an earlier save cannot end the wait.
        ShadowToast.reset()
        canvasViewModel.saveArtwork(name)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Artwork saved" }
    }

    fun pixel(layer: Int, x: Int, y: Int) = canvasViewModel.layers.value!![layer].getPixel(x, y)

    // ── Dialogs ──
    val dialog: AlertDialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    fun press(button: Int = DialogInterface.BUTTON_POSITIVE) {
        dialog.getButton(button).performClick()
        idle()
    }

    /**
     * Searches the window's views depth first, so callers get views in layout order.
     */
    fun <T : View> Dialog.views(type: Class<T>): List<T> = window!!.decorView.descendants().filterIsInstance(type)

    fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    @After
    fun resetProcessState() {
        // Static state outlives a test, which has a new app: the one database, the
        // view model factory that keeps its application, and the billing stand-in's store
        val database = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (database.get(null) as AppDatabase?)?.close()
        // With the field empty, the next test's app builds a new database.
        database.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // Products and purchases are static lists shared by every test.
        BillingClient.products.clear()
        BillingClient.purchases.clear()
    }
}
