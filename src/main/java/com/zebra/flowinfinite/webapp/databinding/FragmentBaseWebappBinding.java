/*
 * Binds the base web app fragment layout to typed fields. inflate builds the view tree, adds it to
 * parent only when asked, and passes it to bind. bind finds the failed-tip view, loading view,
 * status bar placeholder, title bar and WebView under the root. The root is a ConstraintLayout
 * that is also exposed as content, so both fields reference the same object. Every field is
 * non-null once a binding exists, because bind throws rather than return a partial binding.
 */
package com.zebra.flowinfinite.webapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.vallenix.android.zebraenglish.ui.FailedTipView;
import com.vallenix.android.zebraenglish.ui.navibar.TitleBar;
import com.vallenix.android.zebraenglish.ui.progress.ProgressView;

import unnamed.WebappIds;
import unnamed.WebappLayouts;

public final class FragmentBaseWebappBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final FailedTipView failedTipView;

  @NonNull
  public final ProgressView loadingView;

  @NonNull
  public final View statusBarPlaceholder;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final WebView webView;

  private FragmentBaseWebappBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull FailedTipView failedTipView,
      @NonNull ProgressView loadingView, @NonNull View statusBarPlaceholder,
      @NonNull TitleBar titleBar, @NonNull WebView webView) {
    this.rootView = rootView;
    this.content = content;
    this.failedTipView = failedTipView;
    this.loadingView = loadingView;
    this.statusBarPlaceholder = statusBarPlaceholder;
    this.titleBar = titleBar;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseWebappBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseWebappBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout parameters from it. addView
    // below attaches only on request, and it would throw a NullPointerException if attachToParent
    // were true with a null parent.
    View root = inflater.inflate(WebappLayouts.fragment_base_webapp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseWebappBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and a null result leaves the labeled
    // block. The code after the block then reports the first missing view, checked in the order
    // failedTipView, loadingView, status bar placeholder, titleBar, webView.
    missingId: {
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = WebappIds.failedTipView;
      FailedTipView failedTipView = (FailedTipView) rootView.findViewById(id);
      if (failedTipView == null) {
        break missingId;
      }

      id = WebappIds.loadingView;
      ProgressView loadingView = (ProgressView) rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = WebappIds.status_bar_placeholder;
      View statusBarPlaceholder = rootView.findViewById(id);
      if (statusBarPlaceholder == null) {
        break missingId;
      }

      id = WebappIds.titleBar;
      TitleBar titleBar = (TitleBar) rootView.findViewById(id);
      if (titleBar == null) {
        break missingId;
      }

      id = WebappIds.webView;
      WebView webView = (WebView) rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentBaseWebappBinding((ConstraintLayout) rootView, content, failedTipView,
          loadingView, statusBarPlaceholder, titleBar, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
