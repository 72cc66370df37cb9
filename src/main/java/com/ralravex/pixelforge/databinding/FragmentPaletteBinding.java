/*
 * Binds the fragment_palette layout: a title, a floating action button and five recycler views
 * whose ids end in custom, nature, neon, pastel and retro. Callers inflate through either inflate
 * method or hand an existing view to bind. bind checks all seven ids in alphabetical order and
 * returns a binding only when each one is found, throwing on the first that is not.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralravex.pixelforge.R;

public final class FragmentPaletteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddColor;

  @NonNull
  public final TextView paletteTitle;

  /**
   * The five recycler fields share one type and differ only by id. The constructor's argument
   * order must therefore match the field each argument is stored in, or lists get swapped
   * silently.
   */
  @NonNull
  public final RecyclerView recyclerCustom;

  @NonNull
  public final RecyclerView recyclerNature;

  @NonNull
  public final RecyclerView recyclerNeon;

  @NonNull
  public final RecyclerView recyclerPastel;

  @NonNull
  public final RecyclerView recyclerRetro;

  /**
   * The constructor is private because bind is its only caller, so every instance has passed the
   * null checks.
   */
  private FragmentPaletteBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabAddColor, @NonNull TextView paletteTitle,
      @NonNull RecyclerView recyclerCustom, @NonNull RecyclerView recyclerNature,
      @NonNull RecyclerView recyclerNeon, @NonNull RecyclerView recyclerPastel,
      @NonNull RecyclerView recyclerRetro) {
    this.rootView = rootView;
    this.fabAddColor = fabAddColor;
    this.paletteTitle = paletteTitle;
    this.recyclerCustom = recyclerCustom;
    this.recyclerNature = recyclerNature;
    this.recyclerNeon = recyclerNeon;
    this.recyclerPastel = recyclerPastel;
    this.recyclerRetro = recyclerRetro;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaletteBinding inflate(@NonNull LayoutInflater inflater) {
    // This behaves like passing a null parent without attaching, so the returned root has no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaletteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled here rather than by the inflater, so the view is added before bind
    // runs. A true flag with a null parent throws NullPointerException before any lookup.
    View root = inflater.inflate(R.layout.fragment_palette, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaletteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.fab_add_color;
      // This lookup comes first, so a missing fab_add_color is the one named even when later
      // recycler ids are also absent.
      FloatingActionButton fabAddColor = ViewBindings.findChildViewById(rootView, id);
      if (fabAddColor == null) {
        break missingId;
      }

      id = R.id.palette_title;
      TextView paletteTitle = ViewBindings.findChildViewById(rootView, id);
      if (paletteTitle == null) {
        break missingId;
      }

      id = R.id.recycler_custom;
      RecyclerView recyclerCustom = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCustom == null) {
        break missingId;
      }

      id = R.id.recycler_nature;
      RecyclerView recyclerNature = ViewBindings.findChildViewById(rootView, id);
      if (recyclerNature == null) {
        break missingId;
      }

      id = R.id.recycler_neon;
      RecyclerView recyclerNeon = ViewBindings.findChildViewById(rootView, id);
      if (recyclerNeon == null) {
        break missingId;
      }

      id = R.id.recycler_pastel;
      RecyclerView recyclerPastel = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPastel == null) {
        break missingId;
      }

      id = R.id.recycler_retro;
      RecyclerView recyclerRetro = ViewBindings.findChildViewById(rootView, id);
      if (recyclerRetro == null) {
        break missingId;
      }

      return new FragmentPaletteBinding((ConstraintLayout) rootView, fabAddColor, paletteTitle,
          recyclerCustom, recyclerNature, recyclerNeon, recyclerPastel, recyclerRetro);
    }
    // getResourceName turns the saved id into a readable name for the message. It would itself
    // throw Resources.NotFoundException if id were not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
