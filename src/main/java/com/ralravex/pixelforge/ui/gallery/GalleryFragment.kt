/*
 * Builds the gallery screen: a vertical RecyclerView fed by GalleryViewModel's artwork LiveData,
 * with an empty-state view shown for an empty list. Deleting goes through the fragment-scoped
 * GalleryViewModel. Selecting passes the artwork id to the activity-scoped CanvasViewModel, then
 * switches the bottom navigation to the canvas, and MainActivity's listener answers by replacing
 * this fragment with a new CanvasFragment.
 */
package com.ralravex.pixelforge.ui.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralravex.pixelforge.R
import com.ralravex.pixelforge.databinding.FragmentGalleryBinding
import com.ralravex.pixelforge.ui.canvas.CanvasViewModel

/**
 * Gallery fragment.
 *
 * Lists the saved artworks; a tap opens one in the canvas, the delete button removes it.
 */
class GalleryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that span
     * throws from the !!.
     */
    private var _binding: FragmentGalleryBinding? = null
    private val binding get() = _binding!!
    private val viewModel: GalleryViewModel by viewModels()
    /**
     * Scoped to the activity, so every fragment that asks for it with activityViewModels gets the
     * same instance, and the loaded artwork outlives this fragment's replacement.
     */
    private val canvasViewModel: CanvasViewModel by activityViewModels()
    private lateinit var galleryAdapter: GalleryAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        galleryAdapter = GalleryAdapter(
            onArtworkSelected = { artwork ->
                canvasViewModel.loadArtwork(artwork.id)
                requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                    ?.selectedItemId = R.id.nav_canvas
            },
            onDeleteClicked = { artwork -> viewModel.deleteArtwork(artwork) }
        )
        binding.galleryRecycler.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = galleryAdapter
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
        // before _binding is cleared, so the callback never touches a null binding.
        viewModel.artworks.observe(viewLifecycleOwner) { artworks ->
            galleryAdapter.submitList(artworks)
            binding.emptyState.visibility = if (artworks.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view hierarchy be collected while the fragment
        // instance itself lives on.
        _binding = null
    }
}
