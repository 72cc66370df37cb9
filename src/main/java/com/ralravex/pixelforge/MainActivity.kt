/*
 * Hosts the app's one screen, where the bottom navigation bar picks which fragment fills
 * nav_host_fragment. The choices are gallery, palette, store or canvas, and any other item id also
 * gives the canvas.
 */
package com.ralravex.pixelforge

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralravex.pixelforge.databinding.ActivityMainBinding
import com.ralravex.pixelforge.ui.canvas.CanvasFragment
import com.ralravex.pixelforge.ui.gallery.GalleryFragment
import com.ralravex.pixelforge.ui.palette.PaletteFragment
import com.ralravex.pixelforge.ui.store.StoreFragment

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Bottom navigation switches the screen shown in nav_host_fragment
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.nav_gallery -> GalleryFragment()
                R.id.nav_palette -> PaletteFragment()
                R.id.nav_store -> StoreFragment()
                else -> CanvasFragment()
            }
            // Replace puts a new fragment in place of the old one on every selection, and nothing
            // goes on the back stack, so the previous screen's fragment is destroyed rather than
            // kept.
            supportFragmentManager.beginTransaction()
                .replace(R.id.nav_host_fragment, fragment)
                .commit()
            // Returning true tells BottomNavigationView to show the tapped item as selected.
            true
        }
        if (savedInstanceState == null) {
            // Setting selectedItemId fires the listener above, which creates the first
            // CanvasFragment. After a recreation the fragment manager restores the previous
            // fragment itself, so this is skipped to avoid replacing it.
            binding.bottomNavigation.selectedItemId = R.id.nav_canvas
        }
    }
}
