/*
 * Binds the navigation page layout, a ConstraintLayout root with eight child views looked up by
 * ID. The no-parent inflate delegates to the three-argument form, which inflates detached,
 * optionally attaches, then calls bind. bind checks the IDs in order and throws on the first
 * missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.IntegerRes;
import resources.ResourceIds;

import com.netease.ps.sly.candy.view.NavigationBarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#navigationPage}.
 */
public final class NavigationPageBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final ConstraintLayout root;

    /**
     * Bound from ResourceIds.pageTitleText, so the field and ID names differ; bind holds the only
     * link between them.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Bound from ResourceIds.pageSubtitleText.
     */
    @NonNull
    public final TextView subtitleText;

    /**
     * Typed as plain View, so any view class with this ID is accepted.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView actionText;

    @NonNull
    public final NavigationBarView navigationBar;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    /**
     * Last lookup in bind, so it is reported only when all seven other views were found.
     */
    @NonNull
    public final TextView icpInfo;

    public NavigationPageBinding(
            @NonNull ConstraintLayout root,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull View dividerView,
            @NonNull TextView actionText,
            @NonNull NavigationBarView navigationBar,
            @NonNull TextView footerText,
            @NonNull TextView hintText,
            @NonNull TextView icpInfo) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dividerView = dividerView;
        this.actionText = actionText;
        this.navigationBar = navigationBar;
        this.footerText = footerText;
        this.hintText = hintText;
        this.icpInfo = icpInfo;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NavigationPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation with no parent layout parameters; the caller adds the root wherever
        // it is needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NavigationPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the return value as the new ConstraintLayout,
        // which bind needs; attaching through inflate would return parent instead.
        View root = inflater.inflate(IntegerRes.navigationPage, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true while parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NavigationPageBinding bind(@NonNull View root) {
        // Updated before each lookup so the error path reports the ID that actually failed.
        int id;
        missingId: {
            id = ResourceIds.pageTitleText;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.pageSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(root, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.dividerView;
            View dividerView = ViewBindings.findChildViewById(root, id);
            if (dividerView == null) {
                break missingId;
            }

            id = ResourceIds.actionText;
            TextView actionText = ViewBindings.findChildViewById(root, id);
            if (actionText == null) {
                break missingId;
            }

            id = ResourceIds.navigationBar;
            NavigationBarView navigationBar = ViewBindings.findChildViewById(root, id);
            if (navigationBar == null) {
                break missingId;
            }

            id = ResourceIds.footerText;
            TextView footerText = ViewBindings.findChildViewById(root, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.hintText;
            TextView hintText = ViewBindings.findChildViewById(root, id);
            if (hintText == null) {
                break missingId;
            }

            id = ResourceIds.icpInfo;
            TextView icpInfo = ViewBindings.findChildViewById(root, id);
            if (icpInfo == null) {
                break missingId;
            }

            // All eight children were found, so only the root type is left to check, through this
            // cast.
            return new NavigationPageBinding((ConstraintLayout) root, titleText, subtitleText,
                dividerView, actionText, navigationBar, footerText, hintText, icpInfo);
        }
        // Reached only through a break; the resource name gives the readable form of the failing
        // ID for the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
