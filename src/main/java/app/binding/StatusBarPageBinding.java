/*
 * Binds the status bar page layout, a CoordinatorLayout root with nine child views looked up by
 * ID. The no-parent inflate delegates to the three-argument form, which inflates detached,
 * optionally attaches and calls bind. bind checks the IDs in a fixed order, stops at the first
 * absent one with a NullPointerException naming it, and casts the root only after every lookup
 * succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.resources.IntegerRes;
import resources.ResourceIds;

import com.netease.ps.sly.candy.view.StatusBarTintView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#statusBarPage}.
 */
public final class StatusBarPageBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final CoordinatorLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Bound from ResourceIds.pageIconImage.
     */
    @NonNull
    public final ImageView iconImage;

    /**
     * Bound from ResourceIds.contentContainer, so the field name differs from its ID.
     */
    @NonNull
    public final FrameLayout containerLayout;

    /**
     * Plain View type, as is bottomDivider; any view class with this ID is accepted.
     */
    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final StatusBarTintView statusBarTint;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final ConstraintLayout bottomLayout;

    /**
     * Assigns fields only; the guarantee that each view exists comes from bind, not from here.
     */
    public StatusBarPageBinding(
            @NonNull CoordinatorLayout root,
            @NonNull TextView titleText,
            @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView iconImage,
            @NonNull FrameLayout containerLayout,
            @NonNull View topDivider,
            @NonNull View bottomDivider,
            @NonNull StatusBarTintView statusBarTint,
            @NonNull TextView emptyText,
            @NonNull ConstraintLayout bottomLayout) {
        this.root = root;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.containerLayout = containerLayout;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.statusBarTint = statusBarTint;
        this.emptyText = emptyText;
        this.bottomLayout = bottomLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return root;
    }

    @NonNull
    public static StatusBarPageBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the page with no parent, so the root carries no parent-derived layout parameters
        // and must be added by the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusBarPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater, so the return value is the CoordinatorLayout root itself
        // rather than parent.
        View root = inflater.inflate(IntegerRes.statusBarPage, parent, false);
        // parent must be non-null on this path; addView on a null parent throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatusBarPageBinding bind(@NonNull View root) {
        // Holds the ID of the lookup in progress, so the error below names the one that broke out
        // of the block.
        int id;
        missingId: {
            id = ResourceIds.actionButton;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(root, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ResourceIds.pageIconImage;
            ImageView iconImage = ViewBindings.findChildViewById(root, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.contentContainer;
            FrameLayout containerLayout = ViewBindings.findChildViewById(root, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = ResourceIds.topDivider;
            View topDivider = ViewBindings.findChildViewById(root, id);
            if (topDivider == null) {
                break missingId;
            }

            id = ResourceIds.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(root, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = ResourceIds.statusBarTint;
            StatusBarTintView statusBarTint = ViewBindings.findChildViewById(root, id);
            if (statusBarTint == null) {
                break missingId;
            }

            id = ResourceIds.descriptionText;
            TextView emptyText = ViewBindings.findChildViewById(root, id);
            if (emptyText == null) {
                break missingId;
            }

            id = ResourceIds.bottomLayout;
            ConstraintLayout bottomLayout = ViewBindings.findChildViewById(root, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // A root that is not a CoordinatorLayout passes all nine lookups and then throws
            // ClassCastException at this cast.
            return new StatusBarPageBinding((CoordinatorLayout) root, titleText, contentLayout,
                iconImage, containerLayout, topDivider, bottomDivider, statusBarTint, emptyText,
                bottomLayout);
        }
        // Reached only through a break; for example, if bottomLayout alone is absent, id holds
        // ResourceIds.bottomLayout and its resource name ends the message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
