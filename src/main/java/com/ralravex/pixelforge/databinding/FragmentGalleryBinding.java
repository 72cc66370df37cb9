/*
 * Binds the fragment_gallery layout: a title, a recycler view and an empty-state text view, under
 * a ConstraintLayout root. inflate builds the tree and hands it to bind, which resolves the three
 * ids in order and returns only when all are present.
 */
package com.ralravex.pixelforge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralravex.pixelforge.R;

public final class FragmentGalleryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This view is bound whether or not it is shown, and bind never changes its visibility, so
   * showing or hiding it is left to callers.
   */
  @NonNull
  public final TextView emptyState;

  @NonNull
  public final RecyclerView galleryRecycler;

  @NonNull
  public final TextView galleryTitle;

  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView emptyState,
      @NonNull RecyclerView galleryRecycler, @NonNull TextView galleryTitle) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.galleryRecycler = galleryRecycler;
    this.galleryTitle = galleryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters. attachToParent true needs a non-null parent,
    // since that case reaches addView.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.empty_state;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.gallery_recycler;
      RecyclerView galleryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (galleryRecycler == null) {
        break missingId;
      }

      id = R.id.gallery_title;
      TextView galleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }

      // The root is cast last, so a missing child is reported before a wrong root type would be.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, emptyState, galleryRecycler,
          galleryTitle);
    }
    // On failure, id still holds the first absent id, checked in the order empty_state,
    // gallery_recycler, gallery_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
