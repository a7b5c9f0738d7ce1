/*
 * Holds the views of the label_item layout for one item. inflate builds the tree from the layout
 * resource and passes its root to bind. bind looks up four required children by id and stores them
 * with the root in final fields. If any child is missing, bind throws a NullPointerException
 * naming the first missing id, so a caller gets either every field filled or no binding. The root
 * must be a FrameLayout because bind casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.market.view.LabelView;
import com.netease.buff.notification.view.NotificationNewIndicatorView;

public final class LabelItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final NotificationNewIndicatorView indicatorBadge;

  @NonNull
  public final LabelView labelView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final AppCompatTextView captionText;

  public LabelItemBinding(@NonNull FrameLayout rootView,
      @NonNull NotificationNewIndicatorView indicatorBadge, @NonNull LabelView labelView,
      @NonNull ImageView iconView, @NonNull AppCompatTextView captionText) {
    this.rootView = rootView;
    this.indicatorBadge = indicatorBadge;
    this.labelView = labelView;
    this.iconView = iconView;
    this.captionText = captionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LabelItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the inflater build the root's layout params
    // from parent. The caller's flag then decides whether the root is added, and when that flag is
    // true a null parent throws on addView.
    View root = inflater.inflate(R.layout.label_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LabelItemBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    // The labelled block gives every failed lookup one shared error path below. id still holds the
    // value that failed, and only a run where all four lookups succeed reaches the return.
    missingId: {
      id = R.id.indicator_badge;
      NotificationNewIndicatorView indicatorBadge = ViewBindings.findChildViewById(rootView, id);
      if (indicatorBadge == null) {
        break missingId;
      }

      id = R.id.label_view;
      LabelView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.caption_text;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // The cast runs only after every child is found, so a root of another class fails here with
      // a ClassCastException rather than a missing-view message.
      return new LabelItemBinding((FrameLayout) rootView, indicatorBadge, labelView, iconView,
          captionText);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, a layout without caption_text passes three lookups and then fails here naming
    // caption_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
