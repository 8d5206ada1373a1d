/*
 * Gives typed access to three CheckedTextView children of a toggle bar layout. bind looks each one
 * up by ID under the given view and fails with the missing ID's resource name. inflate first adds
 * the layout's views into a required parent, then binds against that parent. So after inflate, the
 * root kept here is the parent itself, not a view from the layout.
 */
package com.zebra.flowinfinite.commonui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import unnamed.ToggleBarIds;
import unnamed.ToggleBarLayouts;

public final class ViewToggleBarRightTextBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckedTextView ytknavibarLeft;

  @NonNull
  public final CheckedTextView ytknavibarRight;

  @NonNull
  public final CheckedTextView ytknavibarTitle;

  private ViewToggleBarRightTextBinding(@NonNull View rootView, @NonNull CheckedTextView ytknavibarLeft,
      @NonNull CheckedTextView ytknavibarRight, @NonNull CheckedTextView ytknavibarTitle) {
    this.rootView = rootView;
    this.ytknavibarLeft = ytknavibarLeft;
    this.ytknavibarRight = ytknavibarRight;
    this.ytknavibarTitle = ytknavibarTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewToggleBarRightTextBinding bind(@NonNull View rootView) {
    // id always holds the ID of the most recent lookup, so when a lookup returns null and the
    // block is left early, the exception below names exactly that view.
    int id;
    missingId: {
      id = ToggleBarIds.ytknavibar_left;
      CheckedTextView ytknavibarLeft = (CheckedTextView) rootView.findViewById(id);
      if (ytknavibarLeft == null) {
        break missingId;
      }

      id = ToggleBarIds.ytknavibar_right;
      CheckedTextView ytknavibarRight = (CheckedTextView) rootView.findViewById(id);
      if (ytknavibarRight == null) {
        break missingId;
      }

      id = ToggleBarIds.ytknavibar_title;
      CheckedTextView ytknavibarTitle = (CheckedTextView) rootView.findViewById(id);
      if (ytknavibarTitle == null) {
        break missingId;
      }

      return new ViewToggleBarRightTextBinding(rootView, ytknavibarLeft, ytknavibarRight,
          ytknavibarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewToggleBarRightTextBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent, so the following bind
    // searches parent and returns it as the root.
    inflater.inflate(ToggleBarLayouts.view_toggle_bar_right_text, parent);
    return ViewToggleBarRightTextBinding.bind(parent);
  }
}
