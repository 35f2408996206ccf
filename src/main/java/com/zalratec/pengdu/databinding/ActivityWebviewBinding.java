/*
 * Binds the activity_webview layout to typed fields: a ConstraintLayout root holding one WebView.
 * inflate builds the tree and passes its root to bind, which finds the WebView by id or throws
 * naming the missing id.
 */
package com.zalratec.pengdu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.pengdu.R;

public final class ActivityWebviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webview;

  /**
   * Same object as rootView, kept under its own name.
   */
  @NonNull
  public final ConstraintLayout webviewRoot;

  private ActivityWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webview,
      @NonNull ConstraintLayout webviewRoot) {
    this.rootView = rootView;
    this.webview = webview;
    this.webviewRoot = webviewRoot;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only informs layout params. Attaching is done by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebviewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is reused as webviewRoot, so a root that is not a ConstraintLayout fails this
      // cast with ClassCastException.
      ConstraintLayout webviewRoot = (ConstraintLayout) rootView;

      return new ActivityWebviewBinding((ConstraintLayout) rootView, webview, webviewRoot);
    }
    // Reached only through the break, with id still holding R.id.webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
