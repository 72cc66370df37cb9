/*
 * Binds one gallery list item, the item_gallery_artwork layout, whose root is a MaterialCardView
 * holding a name label, a size label, a thumbnail image and a delete button. Because the root is a
 * card, getRoot returns MaterialCardView. The three-argument inflate lets a caller with a
 * container get correct layout parameters while leaving the adding to that container.
 */
package com.ralravex.pixelforge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ralravex.pixelforge.R;

public final class ItemGalleryArtworkBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView artworkName;

  @NonNull
  public final TextView artworkSize;

  @NonNull
  public final ImageView artworkThumbnail;

  @NonNull
  public final ImageButton btnDelete;

  private ItemGalleryArtworkBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView artworkName, @NonNull TextView artworkSize,
      @NonNull ImageView artworkThumbnail, @NonNull ImageButton btnDelete) {
    this.rootView = rootView;
    this.artworkName = artworkName;
    this.artworkSize = artworkSize;
    this.artworkThumbnail = artworkThumbnail;
    this.btnDelete = btnDelete;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryArtworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryArtworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a real parent and attachToParent false, the card gets layout parameters from parent but
    // stays detached, which suits a container that adds its own child views.
    View root = inflater.inflate(R.layout.item_gallery_artwork, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryArtworkBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.artwork_name;
      TextView artworkName = ViewBindings.findChildViewById(rootView, id);
      if (artworkName == null) {
        break missingId;
      }

      id = R.id.artwork_size;
      TextView artworkSize = ViewBindings.findChildViewById(rootView, id);
      if (artworkSize == null) {
        break missingId;
      }

      id = R.id.artwork_thumbnail;
      ImageView artworkThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (artworkThumbnail == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // The card cast runs after the four lookups, so a root of another type throws
      // ClassCastException here.
      return new ItemGalleryArtworkBinding((MaterialCardView) rootView, artworkName, artworkSize,
          artworkThumbnail, btnDelete);
    }
    // id is the first missing one in the order artwork_name, artwork_size, artwork_thumbnail,
    // btn_delete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
