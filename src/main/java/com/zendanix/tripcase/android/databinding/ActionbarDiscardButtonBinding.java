/*
 * Binds the actionbar_discard_button layout, whose root is a FrameLayout holding a required
 * TextView. inflate creates the view tree, optionally adds it to a parent, then hands it to bind,
 * which looks up the TextView by ID and either builds the binding or throws naming the missing ID.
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

public final class ActionbarDiscardButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because the constructor receives the root twice.
   */
  @NonNull
  public final FrameLayout actionbarDiscard;

  @NonNull
  public final TextView actionbarDiscardTextview;

  private ActionbarDiscardButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actionbarDiscard, @NonNull TextView actionbarDiscardTextview) {
    this.rootView = rootView;
    this.actionbarDiscard = actionbarDiscard;
    this.actionbarDiscardTextview = actionbarDiscardTextview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarDiscardButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarDiscardButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here the parent only supplies layout parameters, and attaching happens on the
    // next lines, which need a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.actionbar_discard_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarDiscardButtonBinding bind(@NonNull View rootView) {
    // A missing required child breaks out to the error below.
    int id;
    // id is set before the lookup so that, after the break, the error message can name whichever
    // view was not found.
    missingId: {
      id = R.id.actionbar_discard_textview;
      TextView actionbarDiscardTextview = ViewBindings.findChildViewById(rootView, id);
      if (actionbarDiscardTextview == null) {
        break missingId;
      }

      return new ActionbarDiscardButtonBinding((FrameLayout) rootView,
          (FrameLayout) rootView, actionbarDiscardTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
