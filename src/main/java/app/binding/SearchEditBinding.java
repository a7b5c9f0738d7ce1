/*
 * Holds the views of the search_edit layout, whose root is a ConstraintLayout. The root holds a
 * title, a frame, two progress buttons, an icon, a scroll view, the search input, two texts and a
 * barrier. Both inflate overloads build the tree and end in bind, which checks ten ids in a fixed
 * order and casts the root. The binding only stores references; the constructor assigns fields and
 * changes no view, so callers set text and listeners through the public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.market.view.ListenableEditText;
import com.netease.ps.sly.candy.view.ProgressButton;

public final class SearchEditBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ProgressButton primaryButton;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final ProgressButton secondaryButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ListenableEditText searchInput;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final Barrier contentBarrier;

  public SearchEditBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
      @NonNull FrameLayout frameLayout, @NonNull ProgressButton primaryButton,
      @NonNull AppCompatImageView iconView, @NonNull ProgressButton secondaryButton,
      @NonNull ScrollView scrollView, @NonNull ListenableEditText searchInput,
      @NonNull TextView summaryText, @NonNull TextView captionText,
      @NonNull Barrier contentBarrier) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.frameLayout = frameLayout;
    this.primaryButton = primaryButton;
    this.iconView = iconView;
    this.secondaryButton = secondaryButton;
    this.scrollView = scrollView;
    this.searchInput = searchInput;
    this.summaryText = summaryText;
    this.captionText = captionText;
    this.contentBarrier = contentBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a parent, and false keeps the null parent
    // away from addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that adding the root stays under the caller's flag. A true
    // flag with a null parent throws on addView.
    View root = inflater.inflate(R.layout.search_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchEditBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // Lookups run in field order and the block is left at the first miss. For example, if both
    // search_input and summary_text were absent, the message would name only search_input.
    missingId: {
      id = R.id.search_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.search_frame;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.search_primary_button;
      ProgressButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.search_icon;
      AppCompatImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.search_secondary_button;
      ProgressButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // The scroll view uses the generic id content, not a search-prefixed one, so renaming that
      // id in the layout means changing this line too.
      id = R.id.content;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.search_input;
      ListenableEditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.search_caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.content_barrier;
      // Barrier is a View subclass, so findChildViewById returns it like any other child even
      // though it draws nothing.
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      // The cast comes after all ten lookups succeed. A root that is not a ConstraintLayout
      // therefore fails with a ClassCastException, not a missing-view message.
      return new SearchEditBinding((ConstraintLayout) rootView, titleText, frameLayout,
          primaryButton, iconView, secondaryButton, scrollView, searchInput, summaryText,
          captionText, contentBarrier);
    }
    // Runs only after a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
