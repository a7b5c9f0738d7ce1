/*
 * Binds the search header layout: a LinearLayout root with an announcement view and a search view
 * found among its children by ID. inflate creates the hierarchy detached, attaches it to parent on
 * request and passes it to bind. bind throws naming the first missing ID and casts the root last.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.buff.market.search.searchView.SearchView;
import com.netease.buff.market.view.AnnouncementView;

import app.resources.IntegerRes;
import resources.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#searchHeader}.
 */
public final class SearchHeaderBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final AnnouncementView announcementView;

    @NonNull
    public final SearchView searchView;

    public SearchHeaderBinding(
            @NonNull LinearLayout root,
            @NonNull AnnouncementView announcementView,
            @NonNull SearchView searchView) {
        this.root = root;
        this.announcementView = announcementView;
        this.searchView = searchView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Only this three-argument form exists here; parent may be null unless attachToParent is true,
     * when addView needs it.
     */
    @NonNull
    public static SearchHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the LinearLayout itself for bind.
        View root = inflater.inflate(IntegerRes.searchHeader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchHeaderBinding bind(@NonNull View root) {
        int id;
        // If the announcement view is missing, the search view is never looked up, since the break
        // leaves the block at once.
        missingId: {
            id = ResourceIds.announcementView;
            AnnouncementView announcementView = ViewBindings.findChildViewById(root, id);
            if (announcementView == null) {
                break missingId;
            }

            id = ResourceIds.searchView;
            SearchView searchView = ViewBindings.findChildViewById(root, id);
            if (searchView == null) {
                break missingId;
            }

            // The cast throws ClassCastException for a root that is not a LinearLayout, but only
            // after both children were found.
            return new SearchHeaderBinding((LinearLayout) root, announcementView, searchView);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
