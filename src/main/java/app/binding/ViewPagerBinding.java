/*
 * Holds the views of the view_pager layout: a ConstraintLayout root with a pager and a divider
 * view. inflate builds the tree, optionally adds it to a parent and passes the root to bind. bind
 * checks both ids in order and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.widget.view.BuffViewPager;

public final class ViewPagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final BuffViewPager pager;

  @NonNull
  public final View pagerDivider;

  public ViewPagerBinding(@NonNull ConstraintLayout rootView, @NonNull BuffViewPager pager,
      @NonNull View pagerDivider) {
    this.rootView = rootView;
    this.pager = pager;
    this.pagerDivider = pagerDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater only borrows parent for layout params. When attachToParent
    // is true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.view_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPagerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // The pager is checked first, so a layout missing both views reports only pager.
    missingId: {
      id = R.id.pager;
      BuffViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pager_divider;
      // The divider is kept as a plain View, so any view class under pager_divider is accepted.
      View pagerDivider = ViewBindings.findChildViewById(rootView, id);
      if (pagerDivider == null) {
        break missingId;
      }

      // The root is cast only after both lookups pass, so a root of another class fails with a
      // ClassCastException, not a missing-view message.
      return new ViewPagerBinding((ConstraintLayout) rootView, pager, pagerDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
