/*
 * Binds the floating_layout layout to typed fields: a ConstraintLayout root holding a camera image
 * button and a close image button. inflate builds the tree and passes its root to bind. bind looks
 * up both buttons by id, reuses the root as viewContainer, and throws naming the first missing id.
 */
package com.zalratec.pengdu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.pengdu.R;

public final class FloatingLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton cameraButton;

  @NonNull
  public final AppCompatImageButton closeButton;

  /**
   * Same object as rootView; no separate child is looked up for it.
   */
  @NonNull
  public final ConstraintLayout viewContainer;

  private FloatingLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton cameraButton, @NonNull AppCompatImageButton closeButton,
      @NonNull ConstraintLayout viewContainer) {
    this.rootView = rootView;
    this.cameraButton = cameraButton;
    this.closeButton = closeButton;
    this.viewContainer = viewContainer;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only shapes layout params. Attaching is done below and
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.floating_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.cameraButton;
      // If cameraButton is missing, closeButton is never searched, so the error names only
      // R.id.cameraButton even when both are absent.
      AppCompatImageButton cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      ConstraintLayout viewContainer = (ConstraintLayout) rootView;

      return new FloatingLayoutBinding((ConstraintLayout) rootView, cameraButton, closeButton,
          viewContainer);
    }
    // getResourceName turns the int id into its package-qualified resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
