package com.netease.buff.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.buff.market.view.goodsList.AssetView;

/**
 * An asset cell that can be edited: the asset's [AssetView] with a small edit (or remove) button
 * over its top-right corner, shown while the cell is editable. A disabled cell is dimmed and takes
 * no taps. Written in Java because callers use both the property and the setter form of
 * {@code editable}.
 */
public class EditableAssetView extends FrameLayout {

    private static final float DISABLED_ALPHA = 0.4f;

    /** The edit button; callers set its icon and click action. */
    @NonNull
    public final ImageView editView;

    @Nullable
    private AssetView assetView;

    private boolean editable = false;

    private boolean disabled = false;

    public EditableAssetView(@NonNull Context context) {
        this(context, null);
    }

    public EditableAssetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The button sits on the corner of the cell, partly outside of it.
        setClipChildren(false);
        setClipToPadding(false);
        editView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        addView(editView, params);
        editView.setVisibility(GONE);
    }

    /** The asset cell shown; null until one is set. */
    @Nullable
    public AssetView getAssetView() {
        return assetView;
    }

    /** Shows [view] as the asset cell, in place of the one shown before; the edit button stays on top. */
    public void setAssetView(@Nullable AssetView view) {
        if (assetView == view) {
            return;
        }
        if (assetView != null) {
            removeView(assetView);
        }
        assetView = view;
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            applyDisabled();
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /** Shows the edit button while [editable]. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        editView.setVisibility(editable ? VISIBLE : GONE);
    }

    /** Dims the asset cell and stops its taps while [disabled]. */
    public void setDisable(boolean disabled) {
        this.disabled = disabled;
        applyDisabled();
    }

    private void applyDisabled() {
        AssetView view = assetView;
        if (view != null) {
            view.setAlpha(disabled ? DISABLED_ALPHA : 1f);
            view.setEnabled(!disabled);
        }
    }
}
