package com.albedor.android.wemlin.tickets.ui.base.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.common.base.Preconditions;

/**
 * UI of a fragment screen: the fragment, its layout root and the listener that handles user
 * events on this UI via {@link #uiListener}.
 *
 * @param <L> User events listener type
 */
public abstract class FragmentUi<T, L extends UiListener> {

  /**
   * Fragment that displays the content.
   */
  public final Fragment fragment;

  /**
   * Layout root containing all elements of the fragment.
   */
  public final View layout;

  /**
   * User events listener for this screen.
   */
  public final L uiListener;

  /**
   * Always null, so getActivity() falls through to the fragment's activity, which can be null
   * while the fragment is detached.
   */
  private final Activity activity;

  /**
   * @param fragment Fragment that displays the content.
   */
  public FragmentUi(Fragment fragment, View layout, L uiListener) {
    super();
    // Only the fragment is required; the layout and the listener may be null.
    Preconditions.checkNotNull(fragment);

    activity = null;
    this.fragment = fragment;
    this.layout = layout;
    this.uiListener = uiListener;
  }

  public final Activity getActivity() {
    return activity != null ? activity : fragment.getActivity();
  }
}
