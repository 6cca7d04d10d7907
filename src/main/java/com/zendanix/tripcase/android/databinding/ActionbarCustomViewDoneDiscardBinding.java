/*
 * Wraps the root LinearLayout of the actionbar_custom_view_done_discard layout and holds no child
 * references, so binding is just a null check and a cast. Both inflate overloads end in bind, the
 * only place an instance is made.
 */
package com.zendanix.tripcase.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendanix.tripcase.android.R;

public final class ActionbarCustomViewDoneDiscardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActionbarCustomViewDoneDiscardBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarCustomViewDoneDiscardBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarCustomViewDoneDiscardBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_custom_view_done_discard, parent, false);
    // The inflater never attaches the view itself, so it is added here, and parent must be
    // non-null when attachToParent is true or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarCustomViewDoneDiscardBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActionbarCustomViewDoneDiscardBinding((LinearLayout) rootView);
  }
}
