/*
 * Binds the actionbar_done_button layout: a FrameLayout root and a TextView that must exist below
 * it. Both inflate overloads build the tree and pass it to bind, the only path that creates an
 * instance, which fails with a NullPointerException when the TextView is absent.
 */
package com.zendanix.tripcase.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendanix.tripcase.android.R;

public final class ActionbarDoneButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same FrameLayout as rootView, since bind passes the root for both.
   */
  @NonNull
  public final FrameLayout actionbarDone;

  @NonNull
  public final TextView actionbarDoneTextview;

  private ActionbarDoneButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionbarDone, @NonNull TextView actionbarDoneTextview) {
    this.rootView = rootView;
    this.actionbarDone = actionbarDone;
    this.actionbarDoneTextview = actionbarDoneTextview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarDoneButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarDoneButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and the explicit addView below does it
    // instead, so parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.actionbar_done_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarDoneButtonBinding bind(@NonNull View rootView) {
    // A missing required child breaks out to the error below.
    int id;
    missingId: {
      id = R.id.actionbar_done_textview;
      TextView actionbarDoneTextview = ViewBindings.findChildViewById(rootView, id);
      if (actionbarDoneTextview == null) {
        break missingId;
      }

      return new ActionbarDoneButtonBinding((FrameLayout) rootView, (FrameLayout) rootView,
          actionbarDoneTextview);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message, so
    // the error names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
