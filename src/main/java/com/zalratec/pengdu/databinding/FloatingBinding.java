/*
 * Binds the floating layout to typed fields: a LinearLayout root with close, relocate and resize
 * buttons, plus an action-bar layout and a container layout. inflate builds the tree and passes
 * its root to bind, which fetches five children by id in a fixed order and reuses the root as
 * floatingWindow. The binding is built only when all five are found; the first missing one ends
 * the lookups and is named in the thrown exception.
 */
package com.zalratec.pengdu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.pengdu.R;

public final class FloatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnRelocate;

  @NonNull
  public final Button btnResize;

  /**
   * Same object as rootView, not a child view.
   */
  @NonNull
  public final LinearLayout floatingWindow;

  @NonNull
  public final LinearLayout floatingWindowActionBar;

  @NonNull
  public final LinearLayout floatingWindowContainer;

  private FloatingBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull Button btnRelocate, @NonNull Button btnResize,
      @NonNull LinearLayout floatingWindow, @NonNull LinearLayout floatingWindowActionBar,
      @NonNull LinearLayout floatingWindowContainer) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnRelocate = btnRelocate;
    this.btnResize = btnResize;
    this.floatingWindow = floatingWindow;
    this.floatingWindowActionBar = floatingWindowActionBar;
    this.floatingWindowContainer = floatingWindowContainer;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater uses parent only for layout params. When
    // attachToParent is true, addView attaches the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.floating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_relocate;
      Button btnRelocate = ViewBindings.findChildViewById(rootView, id);
      if (btnRelocate == null) {
        break missingId;
      }

      id = R.id.btn_resize;
      Button btnResize = ViewBindings.findChildViewById(rootView, id);
      if (btnResize == null) {
        break missingId;
      }

      // Taken from the root by cast, not by lookup, so it never changes which missing id is
      // reported.
      LinearLayout floatingWindow = (LinearLayout) rootView;

      // The generic lookup result is cast on assignment, so a view with this id of another type
      // fails with ClassCastException.
      id = R.id.floating_window_action_bar;
      LinearLayout floatingWindowActionBar = ViewBindings.findChildViewById(rootView, id);
      if (floatingWindowActionBar == null) {
        break missingId;
      }

      id = R.id.floating_window_container;
      LinearLayout floatingWindowContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatingWindowContainer == null) {
        break missingId;
      }

      return new FloatingBinding((LinearLayout) rootView, btnClose, btnRelocate, btnResize,
          floatingWindow, floatingWindowActionBar, floatingWindowContainer);
    }
    // Example: with all three buttons found but floating_window_container absent, id holds
    // R.id.floating_window_container and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
