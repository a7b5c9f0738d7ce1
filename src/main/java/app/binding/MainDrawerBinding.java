/*
 * Binds the main drawer layout, a DrawerLayout root holding eight views found by ID, and also
 * exposes the root a second time as drawerLayout. Callers either inflate, which creates the
 * hierarchy detached and optionally adds it to a parent, or bind an existing view; both end in
 * bind. bind checks the IDs in a fixed order and throws on the first absent one. Only a fully
 * resolved hierarchy produces an instance, and through bind the two root fields refer to one
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.netease.buff.entry.BottomNavigationView;
import com.netease.buff.tradeCenter.view.TradesView;

import app.resources.IntegerRes;
import resources.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#mainDrawer}.
 */
public final class MainDrawerBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final DrawerLayout root;

    @NonNull
    public final FrameLayout mainContainer;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final FrameLayout contentContainer;

    /**
     * Same object as root when built by bind, which fills both from the one root view.
     */
    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final FrameLayout sideContainer;

    @NonNull
    public final FrameLayout overlayContainer;

    @NonNull
    public final FrameLayout pageContainer;

    @NonNull
    public final TradesView tradesView;

    @NonNull
    public final FrameLayout searchContainer;

    /**
     * Assigns without checks; root and drawerLayout are separate parameters, so a direct caller
     * could pass different views, which bind never does.
     */
    public MainDrawerBinding(
            @NonNull DrawerLayout root,
            @NonNull FrameLayout mainContainer,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull FrameLayout contentContainer,
            @NonNull DrawerLayout drawerLayout,
            @NonNull FrameLayout sideContainer,
            @NonNull FrameLayout overlayContainer,
            @NonNull FrameLayout pageContainer,
            @NonNull TradesView tradesView,
            @NonNull FrameLayout searchContainer) {
        this.root = root;
        this.mainContainer = mainContainer;
        this.bottomNavigation = bottomNavigation;
        this.contentContainer = contentContainer;
        this.drawerLayout = drawerLayout;
        this.sideContainer = sideContainer;
        this.overlayContainer = overlayContainer;
        this.pageContainer = pageContainer;
        this.tradesView = tradesView;
        this.searchContainer = searchContainer;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return root;
    }

    /**
     * No-parent form: the root gets no parent-derived layout parameters and is left unattached.
     */
    @NonNull
    public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainDrawerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent, if given, only supplies layout parameters, and the
        // return value stays the inflated view rather than parent.
        View root = inflater.inflate(IntegerRes.mainDrawer, parent, false);
        // Needs a non-null parent when true; through the no-parent overload this branch is never
        // taken.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainDrawerBinding bind(@NonNull View root) {
        // Holds the ID being looked up, so after a break it names the one that was missing.
        int id;
        missingId: {
            id = ResourceIds.mainContainer;
            FrameLayout mainContainer = ViewBindings.findChildViewById(root, id);
            if (mainContainer == null) {
                break missingId;
            }

            id = ResourceIds.bottomNavigation;
            BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(root, id);
            if (bottomNavigation == null) {
                break missingId;
            }

            id = ResourceIds.contentContainer;
            FrameLayout contentContainer = ViewBindings.findChildViewById(root, id);
            if (contentContainer == null) {
                break missingId;
            }

            // Cast taken midway through the lookups: a root that is not a DrawerLayout throws
            // ClassCastException here only if the first three views were found; otherwise the
            // missing-ID error comes first.
            DrawerLayout drawerLayout = (DrawerLayout) root;

            id = ResourceIds.sideContainer;
            FrameLayout sideContainer = ViewBindings.findChildViewById(root, id);
            if (sideContainer == null) {
                break missingId;
            }

            id = ResourceIds.overlayContainer;
            FrameLayout overlayContainer = ViewBindings.findChildViewById(root, id);
            if (overlayContainer == null) {
                break missingId;
            }

            id = ResourceIds.pageContainer;
            FrameLayout pageContainer = ViewBindings.findChildViewById(root, id);
            if (pageContainer == null) {
                break missingId;
            }

            id = ResourceIds.tradesView;
            TradesView tradesView = ViewBindings.findChildViewById(root, id);
            if (tradesView == null) {
                break missingId;
            }

            id = ResourceIds.searchContainer;
            FrameLayout searchContainer = ViewBindings.findChildViewById(root, id);
            if (searchContainer == null) {
                break missingId;
            }

            // Casts root again for the root field; it is the same view as drawerLayout.
            return new MainDrawerBinding((DrawerLayout) root, mainContainer, bottomNavigation,
                contentContainer, drawerLayout, sideContainer, overlayContainer, pageContainer,
                tradesView, searchContainer);
        }
        // Turns the failing ID into its resource name for the message, for example the tradesView
        // name when the seventh lookup is the first to fail.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
