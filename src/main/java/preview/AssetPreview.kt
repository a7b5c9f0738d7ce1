package preview

import android.view.View
import com.netease.buff.market.model.AssetInfo

/**
 * Sets up the taps on an asset's card or icon: a tap runs [listener]; with [longPressPreview] a
 * long press shows the asset ([assetGetter]) through [onPreview].
 */
object AssetPreview {

    fun bind(
        view: View,
        listener: View.OnClickListener,
        longPressPreview: Boolean,
        assetGetter: () -> AssetInfo?,
        onPreview: (AssetInfo) -> Unit
    ) {
        view.setOnClickListener(listener)
        if (longPressPreview) {
            view.setOnLongClickListener {
                val asset = assetGetter() ?: return@setOnLongClickListener false
                onPreview(asset)
                true
            }
        }
    }
}
