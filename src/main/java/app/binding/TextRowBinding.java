/*
 * Binds the text row layout: a LinearLayout root with three text views found among its children by
 * ID. Both inflate forms end in bind, which looks the views up in order, throws naming the first
 * absent ID and casts the root only when all three exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.IntegerRes;
import resources.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#textRow}.
 */
public final class TextRowBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final LinearLayout root;

    /**
     * Bound from ResourceIds.rowTitleText.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Bound from ResourceIds.rowSubtitleText.
     */
    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView valueText;

    public TextRowBinding(
            @NonNull LinearLayout root,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView valueText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for detached inflation without a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the return value is the LinearLayout that bind needs; a null
        // parent is allowed here.
        View root = inflater.inflate(IntegerRes.textRow, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextRowBinding bind(@NonNull View root) {
        int id;
        missingId: {
            id = ResourceIds.rowTitleText;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.rowSubtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(root, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.descriptionText;
            TextView valueText = ViewBindings.findChildViewById(root, id);
            if (valueText == null) {
                break missingId;
            }

            // The root type is checked last, by this cast, after all three text views were found.
            return new TextRowBinding((LinearLayout) root, titleText, subtitleText, valueText);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
