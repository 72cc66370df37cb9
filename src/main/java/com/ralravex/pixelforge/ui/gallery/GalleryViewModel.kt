/*
 * Hands the repository's artwork LiveData to the gallery and runs deletes in viewModelScope, which
 * is cancelled when this view model is cleared.
 */
package com.ralravex.pixelforge.ui.gallery

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.ralravex.pixelforge.PixelForgeApp
import com.ralravex.pixelforge.model.PixelArt
import kotlinx.coroutines.launch

class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast holds only when PixelForgeApp is the app's Application class; otherwise
     * constructing this view model throws ClassCastException.
     */
    private val repository = (application as PixelForgeApp).repository

    val artworks: LiveData<List<PixelArt>> = repository.allArtworks

    fun deleteArtwork(artwork: PixelArt) {
        viewModelScope.launch { repository.deleteArtwork(artwork) }
    }
}
