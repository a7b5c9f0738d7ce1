/*
 * Holds the views of the theme_button_barrier layout, whose root is a ConstraintLayout. The root
 * holds a barrier, two themed buttons, three texts and a frame. inflate builds the tree,
 * optionally adds it to a parent and passes the root to bind. bind checks seven child ids and
 * throws a NullPointerException naming the first one missing. The root is stored twice, as
 * rootView and as container, so those two fields refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.theme.ThemeButton;

public final class ThemeButtonBarrierBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Barrier buttonBarrier;

  /**
   * bind does not look container up; it fills it with the root itself, so it is always the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final ThemeButton primaryButton;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final ThemeButton secondaryButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView hintText;

  public ThemeButtonBarrierBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier buttonBarrier, @NonNull ConstraintLayout container,
      @NonNull TextView labelText, @NonNull ThemeButton primaryButton,
      @NonNull AppCompatTextView subtitleText, @NonNull ThemeButton secondaryButton,
      @NonNull FrameLayout frameLayout, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.buttonBarrier = buttonBarrier;
    this.container = container;
    this.labelText = labelText;
    this.primaryButton = primaryButton;
    this.subtitleText = subtitleText;
    this.secondaryButton = secondaryButton;
    this.frameLayout = frameLayout;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeButtonBarrierBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached tree: the root gets no layout params from a parent, and nothing is added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThemeButtonBarrierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the caller's flag alone controls addView, which needs a non-null
    // parent when the flag is true.
    View root = inflater.inflate(R.layout.theme_button_barrier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeButtonBarrierBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.button_barrier;
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      // The root is cast after the button_barrier check but before the other lookups. A missing
      // barrier is reported first; after that, a root of the wrong class fails with a
      // ClassCastException even if the later views exist.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.primary_button;
      ThemeButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      ThemeButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // rootView is cast a second time for the first argument, so the binding receives the same
      // object in both root slots.
      return new ThemeButtonBarrierBinding((ConstraintLayout) rootView, buttonBarrier, container,
          labelText, primaryButton, subtitleText, secondaryButton, frameLayout, hintText);
    }
    // id still holds the lookup that broke out. For example, a layout lacking hint_text reaches
    // this line after six successful lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
