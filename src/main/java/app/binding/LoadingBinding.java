/*
 * Holds the views of the loading layout, which inflate places straight into a given parent instead
 * of giving it a root of its own. Because of that the parent becomes the binding's root, and bind
 * searches it for the label and the loading view. bind throws a NullPointerException naming the
 * first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.netease.buff.R;

import com.netease.buff.widget.view.BuffLoadingView;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final TextView loadingLabel;

  @NonNull
  public final BuffLoadingView loadingView;

  public LoadingBinding(@NonNull View rootView, @NonNull TextView loadingLabel,
      @NonNull BuffLoadingView loadingView) {
    this.rootView = rootView;
    this.loadingLabel = loadingLabel;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The null check runs before inflation, so a null parent fails with a clear "parent" message
    // instead of deeper inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to a non-null parent, and its return value
    // is ignored. bind(parent) then finds the children among the parent's descendants.
    inflater.inflate(R.layout.loading, parent);
    return bind(parent);
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.loading_label;
      TextView loadingLabel = ViewBindings.findChildViewById(rootView, id);
      if (loadingLabel == null) {
        break missingId;
      }

      id = R.id.loading_view;
      BuffLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // The root stays a plain View with no cast, so any parent type is accepted.
      return new LoadingBinding(rootView, loadingLabel, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
