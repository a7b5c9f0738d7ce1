/*
 * Binds the merged recycler page layout, whose fourteen views, including a RecyclerView, a toolbar
 * view and a swipe-refresh layout, become direct children of a parent the caller supplies. inflate
 * requires that parent, attaches the children to it and binds the parent, so root is the caller's
 * own group. bind looks up each view by ID in declaration order, breaks out on the first missing
 * one and throws a NullPointerException naming it; only a full set reaches the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.IntegerRes;
import resources.ResourceIds;

import com.netease.buff.core.view.ToolbarView;
import com.netease.buff.widget.view.BuffLoadingView;
import com.netease.buff.widget.view.BuffSwipeRefreshLayout;
import com.netease.ps.sly.candy.view.NavigationBarView;
import com.netease.ps.sly.candy.view.ProgressButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#recyclerPage}, which is merged into its parent.
 */
public final class RecyclerPageBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final View root;

    /**
     * Plain View type, so the lookup accepts any view class with this ID.
     */
    @NonNull
    public final View headerDivider;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ToolbarView toolbar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView emptyImage;

    @NonNull
    public final ProgressButton retryButton;

    @NonNull
    public final ConstraintLayout errorLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final BuffLoadingView loadingView;

    /**
     * Bound from ResourceIds.recyclerNavigationBar, not from an ID named navigationBar.
     */
    @NonNull
    public final NavigationBarView navigationBar;

    @NonNull
    public final ImageView closeImage;

    /**
     * Bound from ResourceIds.recyclerFooterText.
     */
    @NonNull
    public final TextView footerText;

    @NonNull
    public final LinearLayout footerLayout;

    /**
     * Looked up last, so when only this view is absent the error names it after thirteen
     * successful lookups.
     */
    @NonNull
    public final BuffSwipeRefreshLayout refreshLayout;

    /**
     * Plain field assignment with no checks; bind is what guarantees each argument was found under
     * root.
     */
    public RecyclerPageBinding(
            @NonNull View root,
            @NonNull View headerDivider,
            @NonNull ImageView backImage,
            @NonNull ToolbarView toolbar,
            @NonNull RecyclerView recyclerView,
            @NonNull ImageView emptyImage,
            @NonNull ProgressButton retryButton,
            @NonNull ConstraintLayout errorLayout,
            @NonNull TextView messageText,
            @NonNull BuffLoadingView loadingView,
            @NonNull NavigationBarView navigationBar,
            @NonNull ImageView closeImage,
            @NonNull TextView footerText,
            @NonNull LinearLayout footerLayout,
            @NonNull BuffSwipeRefreshLayout refreshLayout) {
        this.root = root;
        this.headerDivider = headerDivider;
        this.backImage = backImage;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.emptyImage = emptyImage;
        this.retryButton = retryButton;
        this.errorLayout = errorLayout;
        this.messageText = messageText;
        this.loadingView = loadingView;
        this.navigationBar = navigationBar;
        this.closeImage = closeImage;
        this.footerText = footerText;
        this.footerLayout = footerLayout;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The parent passed to inflate or the view passed to bind, since the merged layout has no
        // root of its own.
        return root;
    }

    @NonNull
    public static RecyclerPageBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejects a null parent before inflating, because merged children have nowhere to go
        // without one.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument call attaches to parent, placing the merged children directly under it;
        // each call adds a fresh set, and bind then finds the earliest matching views.
        inflater.inflate(IntegerRes.recyclerPage, parent);
        // Binds parent rather than the inflater's return value; with attaching inflation both are
        // the same group.
        return bind(parent);
    }

    @NonNull
    public static RecyclerPageBinding bind(@NonNull View root) {
        // Tracks the ID of the current lookup so the code after the block can name the one that
        // failed.
        int id;
        missingId: {
            id = ResourceIds.headerDivider;
            View headerDivider = ViewBindings.findChildViewById(root, id);
            if (headerDivider == null) {
                break missingId;
            }

            id = ResourceIds.backImage;
            ImageView backImage = ViewBindings.findChildViewById(root, id);
            if (backImage == null) {
                break missingId;
            }

            id = ResourceIds.toolbar;
            ToolbarView toolbar = ViewBindings.findChildViewById(root, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ResourceIds.recyclerView;
            // Each lookup is cast to the declared type, so a view with the right ID but another
            // class throws ClassCastException instead of the missing-view error.
            RecyclerView recyclerView = ViewBindings.findChildViewById(root, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = ResourceIds.emptyImage;
            ImageView emptyImage = ViewBindings.findChildViewById(root, id);
            if (emptyImage == null) {
                break missingId;
            }

            id = ResourceIds.retryButton;
            ProgressButton retryButton = ViewBindings.findChildViewById(root, id);
            if (retryButton == null) {
                break missingId;
            }

            id = ResourceIds.errorLayout;
            ConstraintLayout errorLayout = ViewBindings.findChildViewById(root, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = ResourceIds.messageText;
            TextView messageText = ViewBindings.findChildViewById(root, id);
            if (messageText == null) {
                break missingId;
            }

            id = ResourceIds.loadingView;
            BuffLoadingView loadingView = ViewBindings.findChildViewById(root, id);
            if (loadingView == null) {
                break missingId;
            }

            id = ResourceIds.recyclerNavigationBar;
            NavigationBarView navigationBar = ViewBindings.findChildViewById(root, id);
            if (navigationBar == null) {
                break missingId;
            }

            id = ResourceIds.closeImage;
            ImageView closeImage = ViewBindings.findChildViewById(root, id);
            if (closeImage == null) {
                break missingId;
            }

            id = ResourceIds.recyclerFooterText;
            TextView footerText = ViewBindings.findChildViewById(root, id);
            if (footerText == null) {
                break missingId;
            }

            id = ResourceIds.footerLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(root, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = ResourceIds.refreshLayout;
            BuffSwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(root, id);
            if (refreshLayout == null) {
                break missingId;
            }

            return new RecyclerPageBinding(root, headerDivider, backImage, toolbar, recyclerView,
                emptyImage, retryButton, errorLayout, messageText, loadingView, navigationBar,
                closeImage, footerText, footerLayout, refreshLayout);
        }
        // getResourceName turns the numeric ID into its full name; it throws
        // Resources.NotFoundException if the ID is not in these resources.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
