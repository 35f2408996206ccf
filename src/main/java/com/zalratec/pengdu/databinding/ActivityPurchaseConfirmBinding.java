/*
 * Binds the activity_purchase_confirm layout to typed fields: a LinearLayout root holding a
 * button, an image and a text view. inflate builds the view tree and hands its root to bind. bind
 * looks up each child by id and builds the binding only when every one is found; otherwise it
 * throws with the missing id's resource name.
 */
package com.zalratec.pengdu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalratec.pengdu.R;

public final class ActivityPurchaseConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button purchaseButton;

  /**
   * Same object as rootView, not a separate child view.
   */
  @NonNull
  public final LinearLayout purchaseConfirmRoot;

  @NonNull
  public final ImageView rainbowImageView;

  @NonNull
  public final TextView thanksTextView;

  private ActivityPurchaseConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull Button purchaseButton, @NonNull LinearLayout purchaseConfirmRoot,
      @NonNull ImageView rainbowImageView, @NonNull TextView thanksTextView) {
    this.rootView = rootView;
    this.purchaseButton = purchaseButton;
    this.purchaseConfirmRoot = purchaseConfirmRoot;
    this.rainbowImageView = rainbowImageView;
    this.thanksTextView = thanksTextView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the parent only lets the inflater size the root without
    // adding it. The explicit addView attaches on request, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_purchase_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first null, so only the first missing view is
   * reported. For example, with the button present but rainbowImageView absent, id still holds
   * R.id.rainbowImageView when the block is left.
   */
  @NonNull
  public static ActivityPurchaseConfirmBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      // The root doubles as purchaseConfirmRoot, so it is cast rather than searched for; a root
      // that is not a LinearLayout throws ClassCastException.
      LinearLayout purchaseConfirmRoot = (LinearLayout) rootView;

      id = R.id.rainbowImageView;
      ImageView rainbowImageView = ViewBindings.findChildViewById(rootView, id);
      if (rainbowImageView == null) {
        break missingId;
      }

      id = R.id.thanksTextView;
      TextView thanksTextView = ViewBindings.findChildViewById(rootView, id);
      if (thanksTextView == null) {
        break missingId;
      }

      return new ActivityPurchaseConfirmBinding((LinearLayout) rootView, purchaseButton,
          purchaseConfirmRoot, rainbowImageView, thanksTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
