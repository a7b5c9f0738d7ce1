/*
 * Holds typed references to the sixteen named views of the card item layout. That layout is a
 * merge layout, so its children go straight into a parent the caller supplies. inflate adds those
 * children to the parent and then hands the parent to bind, so the parent itself becomes root.
 * bind looks up each view by ID in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names that ID; only when all are found does it call the
 * constructor. The fields are final and set once, so a binding keeps the views found at bind time.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.IntegerRes;
import resources.ResourceIds;

import com.netease.buff.widget.view.OmitEndTextView;
import com.netease.ps.sly.candy.view.ProgressButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#cardItem}, which is merged into its parent.
 */
public final class CardItemBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final View root;

    /**
     * Looked up first in bind, so a parent lacking every view reports this ID in the error.
     */
    @NonNull
    public final ProgressButton actionButton;

    @NonNull
    public final View contentView;

    @NonNull
    public final View footerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView priceText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final ImageView thumbnailImage;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ConstraintLayout infoLayout;

    @NonNull
    public final ConstraintLayout detailLayout;

    @NonNull
    public final AppCompatTextView nameText;

    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final OmitEndTextView descriptionText;

    /**
     * A ConstraintLayout Barrier is a layout helper, yet it is found by ID like the other views
     * and must be present too.
     */
    @NonNull
    public final Barrier contentBarrier;

    /**
     * Assigns each argument to its field with no checks; bind is the path that first confirms
     * every view exists, so calling this directly skips that guarantee.
     */
    public CardItemBinding(
            @NonNull View root,
            @NonNull ProgressButton actionButton,
            @NonNull View contentView,
            @NonNull View footerView,
            @NonNull TextView titleText,
            @NonNull ImageView iconImage,
            @NonNull CardView cardView,
            @NonNull AppCompatTextView priceText,
            @NonNull AppCompatTextView subtitleText,
            @NonNull ImageView thumbnailImage,
            @NonNull ImageView badgeImage,
            @NonNull ConstraintLayout infoLayout,
            @NonNull ConstraintLayout detailLayout,
            @NonNull AppCompatTextView nameText,
            @NonNull AppCompatTextView statusText,
            @NonNull OmitEndTextView descriptionText,
            @NonNull Barrier contentBarrier) {
        this.root = root;
        this.actionButton = actionButton;
        this.contentView = contentView;
        this.footerView = footerView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.cardView = cardView;
        this.priceText = priceText;
        this.subtitleText = subtitleText;
        this.thumbnailImage = thumbnailImage;
        this.badgeImage = badgeImage;
        this.infoLayout = infoLayout;
        this.detailLayout = detailLayout;
        this.nameText = nameText;
        this.statusText = statusText;
        this.descriptionText = descriptionText;
        this.contentBarrier = contentBarrier;
    }

    @Override
    @NonNull
    public View getRoot() {
        // For this merge layout root is the parent passed to inflate or bind, not a view the
        // layout created.
        return root;
    }

    /**
     * parent is required because a merge layout has no root view of its own to return; its
     * children can only be added to an existing group.
     */
    @NonNull
    public static CardItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails at once with the argument name as the message when parent is null, before any
        // inflation work.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, so the merged children become direct
        // children of parent. Inflating twice into the same parent adds a second set, and the
        // lookups in bind then find the earlier-added copies first.
        inflater.inflate(IntegerRes.cardItem, parent);
        // The parent, not a newly created view, is bound, since the merged views now live under
        // it.
        return bind(parent);
    }

    /**
     * Accepts any view whose children contain every ID below; findChildViewById searches only
     * beneath root, so root's own ID never matches. Example: if thumbnailImage is absent, the
     * eight lookups before it succeed, id holds ResourceIds.thumbnailImage when the break happens,
     * and the exception names that resource.
     */
    @NonNull
    public static CardItemBinding bind(@NonNull View root) {
        // Set just before each lookup so that, after a break, it still holds the ID that failed.
        int id;
        // Labelled block: any break jumps past the return to the error code below, so the
        // constructor runs only once every lookup has succeeded.
        missingId: {
            id = ResourceIds.actionButton;
            // The generic lookup is cast to the declared type, so a view with this ID but a
            // different class throws ClassCastException here rather than the missing-view error.
            ProgressButton actionButton = ViewBindings.findChildViewById(root, id);
            if (actionButton == null) {
                break missingId;
            }

            id = ResourceIds.contentView;
            View contentView = ViewBindings.findChildViewById(root, id);
            if (contentView == null) {
                break missingId;
            }

            id = ResourceIds.footerView;
            View footerView = ViewBindings.findChildViewById(root, id);
            if (footerView == null) {
                break missingId;
            }

            id = ResourceIds.titleText;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(root, id);
            if (iconImage == null) {
                break missingId;
            }

            id = ResourceIds.cardView;
            CardView cardView = ViewBindings.findChildViewById(root, id);
            if (cardView == null) {
                break missingId;
            }

            id = ResourceIds.priceText;
            AppCompatTextView priceText = ViewBindings.findChildViewById(root, id);
            if (priceText == null) {
                break missingId;
            }

            id = ResourceIds.subtitleText;
            AppCompatTextView subtitleText = ViewBindings.findChildViewById(root, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.thumbnailImage;
            ImageView thumbnailImage = ViewBindings.findChildViewById(root, id);
            if (thumbnailImage == null) {
                break missingId;
            }

            id = ResourceIds.badgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(root, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ResourceIds.infoLayout;
            ConstraintLayout infoLayout = ViewBindings.findChildViewById(root, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = ResourceIds.detailLayout;
            ConstraintLayout detailLayout = ViewBindings.findChildViewById(root, id);
            if (detailLayout == null) {
                break missingId;
            }

            id = ResourceIds.nameText;
            AppCompatTextView nameText = ViewBindings.findChildViewById(root, id);
            if (nameText == null) {
                break missingId;
            }

            id = ResourceIds.statusText;
            AppCompatTextView statusText = ViewBindings.findChildViewById(root, id);
            if (statusText == null) {
                break missingId;
            }

            id = ResourceIds.descriptionText;
            OmitEndTextView descriptionText = ViewBindings.findChildViewById(root, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = ResourceIds.contentBarrier;
            Barrier contentBarrier = ViewBindings.findChildViewById(root, id);
            if (contentBarrier == null) {
                break missingId;
            }

            return new CardItemBinding(root, actionButton, contentView, footerView, titleText,
                iconImage, cardView, priceText, subtitleText, thumbnailImage, badgeImage,
                infoLayout, detailLayout, nameText, statusText, descriptionText, contentBarrier);
        }
        // Turns the failed numeric ID into its full resource name for the message; getResourceName
        // throws Resources.NotFoundException instead if the ID is unknown to these resources.
        String missingId = root.getResources().getResourceName(id);
        // A mismatch between layout and binding surfaces as this unchecked exception at bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
