/*
 * Binds the frame container layout, whose root FrameLayout doubles as the first of three
 * containers, with the other two found among its children. inflate builds the view without
 * attaching it, optionally adds it to parent, then passes it to bind, which casts the root and
 * looks up the remaining two containers by ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.IntegerRes;
import resources.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#frameContainer}.
 */
public final class FrameContainerBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final FrameLayout firstContainer;

    @NonNull
    public final FrameLayout secondContainer;

    @NonNull
    public final FrameLayout thirdContainer;

    public FrameContainerBinding(
            @NonNull FrameLayout root,
            @NonNull FrameLayout firstContainer,
            @NonNull FrameLayout secondContainer,
            @NonNull FrameLayout thirdContainer) {
        this.root = root;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.thirdContainer = thirdContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so parent only supplies layout parameters; when attachToParent is
        // true, parent must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(IntegerRes.frameContainer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameContainerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast throws ClassCastException if rootView is not a FrameLayout; it precedes the
            // lookups, so a wrong root type is reported before any missing ID.
            FrameLayout root = (FrameLayout) rootView;

            id = ResourceIds.secondContainer;
            FrameLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
            if (secondContainer == null) {
                break missingId;
            }

            id = ResourceIds.thirdContainer;
            FrameLayout thirdContainer = ViewBindings.findChildViewById(rootView, id);
            if (thirdContainer == null) {
                break missingId;
            }

            // root is passed twice: firstContainer is the same object as root, since
            // findChildViewById only searches beneath the root.
            return new FrameContainerBinding(root, root, secondContainer, thirdContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
