/*
 * Gives the canvas screen's code typed access to the 23 views of the fragment_canvas layout:
 * eleven image buttons, a chip group with three chips, a palette recycler view, the drawing view,
 * a canvas-size spinner, a colour preview view and four linear-layout bars. Both inflate methods
 * funnel into bind, the single place that checks the layout against this class. bind returns only
 * when every id resolves, so all public fields are non-null for the life of the instance. The
 * field list, the constructor parameters and the lookups in bind must stay in step, since the
 * constructor takes the views positionally.
 */
package com.ralravex.pixelforge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.ralravex.pixelforge.R;
import com.ralravex.pixelforge.ui.canvas.PixelCanvasView;

public final class FragmentCanvasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClear;

  @NonNull
  public final ImageButton btnExport;

  @NonNull
  public final ImageButton btnRedo;

  @NonNull
  public final ImageButton btnSave;

  @NonNull
  public final ImageButton btnToggleGrid;

  @NonNull
  public final ImageButton btnToolColorPicker;

  @NonNull
  public final ImageButton btnToolEraser;

  @NonNull
  public final ImageButton btnToolEyedropper;

  @NonNull
  public final ImageButton btnToolFill;

  @NonNull
  public final ImageButton btnToolPencil;

  @NonNull
  public final ImageButton btnUndo;

  @NonNull
  public final ChipGroup chipGroupLayers;

  @NonNull
  public final Chip chipLayerBg;

  @NonNull
  public final Chip chipLayerFg;

  @NonNull
  public final Chip chipLayerMain;

  @NonNull
  public final LinearLayout colorBar;

  /**
   * This is held as a plain View, so only View methods such as setBackgroundColor are available
   * without a cast. bind accepts a view of any class at this id.
   */
  @NonNull
  public final View currentColorPreview;

  @NonNull
  public final LinearLayout layerBar;

  @NonNull
  public final RecyclerView paletteRecycler;

  /**
   * bind's lookup is typed to PixelCanvasView, so a different view class at pixel_canvas fails
   * with ClassCastException inside bind rather than later.
   */
  @NonNull
  public final PixelCanvasView pixelCanvas;

  @NonNull
  public final Spinner spinnerCanvasSize;

  @NonNull
  public final LinearLayout toolBar;

  @NonNull
  public final LinearLayout topToolbar;

  /**
   * The constructor is private, so instances come only from bind, which has already checked each
   * argument. Several arguments share the ImageButton type, so swapping two of them would still
   * compile but wire the wrong buttons.
   */
  private FragmentCanvasBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnClear,
      @NonNull ImageButton btnExport, @NonNull ImageButton btnRedo, @NonNull ImageButton btnSave,
      @NonNull ImageButton btnToggleGrid, @NonNull ImageButton btnToolColorPicker,
      @NonNull ImageButton btnToolEraser, @NonNull ImageButton btnToolEyedropper,
      @NonNull ImageButton btnToolFill, @NonNull ImageButton btnToolPencil,
      @NonNull ImageButton btnUndo, @NonNull ChipGroup chipGroupLayers, @NonNull Chip chipLayerBg,
      @NonNull Chip chipLayerFg, @NonNull Chip chipLayerMain, @NonNull LinearLayout colorBar,
      @NonNull View currentColorPreview, @NonNull LinearLayout layerBar,
      @NonNull RecyclerView paletteRecycler, @NonNull PixelCanvasView pixelCanvas,
      @NonNull Spinner spinnerCanvasSize, @NonNull LinearLayout toolBar,
      @NonNull LinearLayout topToolbar) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnExport = btnExport;
    this.btnRedo = btnRedo;
    this.btnSave = btnSave;
    this.btnToggleGrid = btnToggleGrid;
    this.btnToolColorPicker = btnToolColorPicker;
    this.btnToolEraser = btnToolEraser;
    this.btnToolEyedropper = btnToolEyedropper;
    this.btnToolFill = btnToolFill;
    this.btnToolPencil = btnToolPencil;
    this.btnUndo = btnUndo;
    this.chipGroupLayers = chipGroupLayers;
    this.chipLayerBg = chipLayerBg;
    this.chipLayerFg = chipLayerFg;
    this.chipLayerMain = chipLayerMain;
    this.colorBar = colorBar;
    this.currentColorPreview = currentColorPreview;
    this.layerBar = layerBar;
    this.paletteRecycler = paletteRecycler;
    this.pixelCanvas = pixelCanvas;
    this.spinnerCanvasSize = spinnerCanvasSize;
    this.toolBar = toolBar;
    this.topToolbar = topToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCanvasBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the convenience form with no parent: the root takes no layout parameters from a
    // parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCanvasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and a non-null parent only shapes the root's
    // layout parameters. Attaching happens by hand below, so attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_canvas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // An inflated tree goes through the same checks as a view handed to bind directly, so a
    // missing view is reported the same way either way.
    return bind(root);
  }

  @NonNull
  public static FragmentCanvasBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error below.
    int id;
    // Lookups run in alphabetical order of id name, from btn_clear to top_toolbar. When several
    // views are absent, only the earliest in this order is named in the error.
    missingId: {
      id = R.id.btn_clear;
      // findChildViewById searches rootView's children, and the result is cast to the declared
      // type on assignment. An id on a view of the wrong class therefore throws ClassCastException
      // rather than being reported as missing.
      ImageButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_export;
      ImageButton btnExport = ViewBindings.findChildViewById(rootView, id);
      if (btnExport == null) {
        break missingId;
      }

      id = R.id.btn_redo;
      ImageButton btnRedo = ViewBindings.findChildViewById(rootView, id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btn_save;
      ImageButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_toggle_grid;
      ImageButton btnToggleGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleGrid == null) {
        break missingId;
      }

      id = R.id.btn_tool_color_picker;
      ImageButton btnToolColorPicker = ViewBindings.findChildViewById(rootView, id);
      if (btnToolColorPicker == null) {
        break missingId;
      }

      id = R.id.btn_tool_eraser;
      ImageButton btnToolEraser = ViewBindings.findChildViewById(rootView, id);
      if (btnToolEraser == null) {
        break missingId;
      }

      id = R.id.btn_tool_eyedropper;
      ImageButton btnToolEyedropper = ViewBindings.findChildViewById(rootView, id);
      if (btnToolEyedropper == null) {
        break missingId;
      }

      id = R.id.btn_tool_fill;
      ImageButton btnToolFill = ViewBindings.findChildViewById(rootView, id);
      if (btnToolFill == null) {
        break missingId;
      }

      id = R.id.btn_tool_pencil;
      ImageButton btnToolPencil = ViewBindings.findChildViewById(rootView, id);
      if (btnToolPencil == null) {
        break missingId;
      }

      id = R.id.btn_undo;
      ImageButton btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.chip_group_layers;
      ChipGroup chipGroupLayers = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupLayers == null) {
        break missingId;
      }

      id = R.id.chip_layer_bg;
      Chip chipLayerBg = ViewBindings.findChildViewById(rootView, id);
      if (chipLayerBg == null) {
        break missingId;
      }

      id = R.id.chip_layer_fg;
      Chip chipLayerFg = ViewBindings.findChildViewById(rootView, id);
      if (chipLayerFg == null) {
        break missingId;
      }

      id = R.id.chip_layer_main;
      Chip chipLayerMain = ViewBindings.findChildViewById(rootView, id);
      if (chipLayerMain == null) {
        break missingId;
      }

      id = R.id.color_bar;
      LinearLayout colorBar = ViewBindings.findChildViewById(rootView, id);
      if (colorBar == null) {
        break missingId;
      }

      id = R.id.current_color_preview;
      View currentColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (currentColorPreview == null) {
        break missingId;
      }

      id = R.id.layer_bar;
      LinearLayout layerBar = ViewBindings.findChildViewById(rootView, id);
      if (layerBar == null) {
        break missingId;
      }

      id = R.id.palette_recycler;
      RecyclerView paletteRecycler = ViewBindings.findChildViewById(rootView, id);
      if (paletteRecycler == null) {
        break missingId;
      }

      id = R.id.pixel_canvas;
      PixelCanvasView pixelCanvas = ViewBindings.findChildViewById(rootView, id);
      if (pixelCanvas == null) {
        break missingId;
      }

      id = R.id.spinner_canvas_size;
      Spinner spinnerCanvasSize = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCanvasSize == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      LinearLayout toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.top_toolbar;
      LinearLayout topToolbar = ViewBindings.findChildViewById(rootView, id);
      if (topToolbar == null) {
        break missingId;
      }

      // The root is cast only after every child is found. A layout whose root is not a
      // ConstraintLayout passes all lookups and then fails with ClassCastException here.
      return new FragmentCanvasBinding((ConstraintLayout) rootView, btnClear, btnExport, btnRedo,
          btnSave, btnToggleGrid, btnToolColorPicker, btnToolEraser, btnToolEyedropper, btnToolFill,
          btnToolPencil, btnUndo, chipGroupLayers, chipLayerBg, chipLayerFg, chipLayerMain,
          colorBar, currentColorPreview, layerBar, paletteRecycler, pixelCanvas, spinnerCanvasSize,
          toolBar, topToolbar);
    }
    // getResourceName yields the name in package:type/entry form. For example, the message ends in
    // id/btn_redo when btn_redo is absent, which is easier to trace than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is thrown as NullPointerException and not caught here, so inflate passes it on to
    // its caller unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
