/*
 * Holds the views of the toolbar_recycler layout, whose root is a ConstraintLayout. The root holds
 * a title, a back icon, a guide view, a navigation bar, a submit button, a recycler list, a
 * select-all check box, a toolbar and an empty-state text. Both inflate overloads create the tree
 * and hand its root to bind. bind checks nine ids in order, casts the root, and throws a
 * NullPointerException naming the first missing id. Fields are final and set only by the
 * constructor, so the binding keeps one set of views for its whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.core.view.ToolbarView;
import com.netease.buff.widget.view.NavigationBarConstraintLayout;
import com.netease.ps.sly.candy.view.GuideView;
import com.netease.ps.sly.candy.view.ProgressButton;

public final class ToolbarRecyclerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final AppCompatImageView backIcon;

  /**
   * This field is filled from the id back_guide, not from an id matching its name, so look for
   * back_guide when changing it in the layout.
   */
  @NonNull
  public final GuideView tipGuide;

  @NonNull
  public final NavigationBarConstraintLayout navigationBar;

  @NonNull
  public final ProgressButton submitButton;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final CheckBox selectAllBox;

  @NonNull
  public final ToolbarView toolbarView;

  @NonNull
  public final TextView emptyText;

  public ToolbarRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull AppCompatImageView backIcon, @NonNull GuideView tipGuide,
      @NonNull NavigationBarConstraintLayout navigationBar, @NonNull ProgressButton submitButton,
      @NonNull RecyclerView recyclerList, @NonNull CheckBox selectAllBox,
      @NonNull ToolbarView toolbarView, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.backIcon = backIcon;
    this.tipGuide = tipGuide;
    this.navigationBar = navigationBar;
    this.submitButton = submitButton;
    this.recyclerList = recyclerList;
    this.selectAllBox = selectAllBox;
    this.toolbarView = toolbarView;
    this.emptyText = emptyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the tree is built without parent layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the inflater use parent for layout params. Adding the root
    // is left to the flag, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.toolbar_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarRecyclerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // The order of lookups decides which id the error names when several are missing. For example,
    // with both recycler_list and empty_text absent, only recycler_list is reported.
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.back_icon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // The guide lookup uses back_guide while the field and local are named tipGuide; the id, not
      // the name, must match the layout.
      id = R.id.back_guide;
      GuideView tipGuide = ViewBindings.findChildViewById(rootView, id);
      if (tipGuide == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      NavigationBarConstraintLayout navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.submit_button;
      ProgressButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.recycler_list;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = R.id.select_all_box;
      CheckBox selectAllBox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllBox == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      ToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The cast happens only after all nine lookups succeed, so a root that is not a
      // ConstraintLayout gives a ClassCastException instead of a missing-view message.
      return new ToolbarRecyclerBinding((ConstraintLayout) rootView, titleText, backIcon, tipGuide,
          navigationBar, submitButton, recyclerList, selectAllBox, toolbarView, emptyText);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
