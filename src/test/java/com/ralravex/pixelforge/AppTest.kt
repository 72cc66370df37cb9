package com.ralravex.pixelforge

import android.os.Looper
import androidx.fragment.app.Fragment
import com.ralravex.pixelforge.data.AppDatabase
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does (PixelForgeApp, then MainActivity) and drives it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val activity: MainActivity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    val shownFragment: Fragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room and the IO dispatcher answer on other threads: idle the main looper until [done]. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    fun openTab(itemId: Int) {
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation)!!
            .selectedItemId = itemId
        idle()
    }

    @After
    fun closeDatabase() {
        // The database is one per process; each test gets a new app and new files
        val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
