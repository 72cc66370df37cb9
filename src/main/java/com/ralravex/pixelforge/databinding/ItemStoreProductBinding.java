/*
 * Holds direct references to a store product card's views: a card root, a buy button, and title
 * and description text views. Both inflate methods create the item_store_product layout without
 * attaching it, optionally add it to the parent themselves, then pass the root to bind. bind looks
 * up each child and builds the holder only when all are found. Callers then use getRoot and the
 * public fields instead of repeated view lookups.
 */
package com.ralravex.pixelforge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.ralravex.pixelforge.R;

public final class ItemStoreProductBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnBuy;

  @NonNull
  public final TextView storeItemDescription;

  @NonNull
  public final TextView storeItemTitle;

  private ItemStoreProductBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnBuy, @NonNull TextView storeItemDescription,
      @NonNull TextView storeItemTitle) {
    this.rootView = rootView;
    this.btnBuy = btnBuy;
    this.storeItemDescription = storeItemDescription;
    this.storeItemTitle = storeItemTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStoreProductBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root params are not resolved against any container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStoreProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root itself rather than the parent, so bind receives
    // the card; attaching is done separately below, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_store_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStoreProductBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any break jumps past the constructor with id still holding the ID whose lookup failed.
    missingId: {
      id = R.id.btn_buy;
      MaterialButton btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.store_item_description;
      TextView storeItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (storeItemDescription == null) {
        break missingId;
      }

      id = R.id.store_item_title;
      TextView storeItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (storeItemTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a MaterialCardView; any other root type throws
      // ClassCastException.
      return new ItemStoreProductBinding((MaterialCardView) rootView, btnBuy,
          storeItemDescription, storeItemTitle);
    }
    // getResourceName turns the numeric ID into its full resource name so the error message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
