package com.ralravex.pixelforge

import android.app.Application
import com.ralravex.pixelforge.data.ArtworkRepository

class PixelForgeApp : Application() {

    // The one repository of the app; CanvasViewModel reads it from here
    val repository: ArtworkRepository by lazy { ArtworkRepository(this) }
}
