/*
 * Binds the merged market header layout: inflate adds its children straight into a required parent
 * and binds that parent, while bind finds the guide view, goods list and trade header by ID in
 * that order. The first absent ID stops the lookups and is reported by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.netease.buff.market.view.TradeHeaderView;
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView;
import com.netease.ps.sly.candy.view.GuideView;

import app.resources.IntegerRes;
import resources.ResourceIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the layout {@link IntegerRes#marketHeader}, which is merged into its parent.
 */
public final class MarketHeaderBinding implements ViewBinding {
    /** The view represented by this view binding instance. */
    @NonNull
    public final View root;

    @NonNull
    public final GuideView guideView;

    @NonNull
    public final GoodsItemFullWidthView goodsList;

    @NonNull
    public final TradeHeaderView tradeHeader;

    public MarketHeaderBinding(
            @NonNull View root,
            @NonNull GuideView guideView,
            @NonNull GoodsItemFullWidthView goodsList,
            @NonNull TradeHeaderView tradeHeader) {
        this.root = root;
        this.guideView = guideView;
        this.goodsList = goodsList;
        this.tradeHeader = tradeHeader;
    }

    @Override
    @NonNull
    public View getRoot() {
        // The parent the merge layout was inflated into, so getRoot returns a view the caller
        // already owns.
        return root;
    }

    @NonNull
    public static MarketHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A merge layout cannot stand alone, so a null parent is rejected up front with the
        // message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the merged children to parent; repeating this on one parent adds duplicates,
        // and bind then picks the earlier ones.
        inflater.inflate(IntegerRes.marketHeader, parent);
        return bind(parent);
    }

    @NonNull
    public static MarketHeaderBinding bind(@NonNull View root) {
        // If guideView is present but goodsList is not, id still holds the goods list ID at the
        // break, and that is what the message names.
        int id;
        missingId: {
            id = ResourceIds.guideView;
            GuideView guideView = ViewBindings.findChildViewById(root, id);
            if (guideView == null) {
                break missingId;
            }

            id = ResourceIds.goodsList;
            GoodsItemFullWidthView goodsList = ViewBindings.findChildViewById(root, id);
            if (goodsList == null) {
                break missingId;
            }

            id = ResourceIds.tradeHeader;
            TradeHeaderView tradeHeader = ViewBindings.findChildViewById(root, id);
            if (tradeHeader == null) {
                break missingId;
            }

            return new MarketHeaderBinding(root, guideView, goodsList, tradeHeader);
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
