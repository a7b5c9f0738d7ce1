package assetview

import android.view.View
import adapter.BaseListAdapter
import app.like.CurrencyFormatter
import com.netease.buff.databinding.StickerItemBinding
import com.netease.buff.market.model.AssetExtraSticker
import ui.dialog.ImageUrlResolver
import util.ViewUtils

/**
 * A row of the sticker premium dialog: the sticker's image, its name, its wear and its value.
 */
class StickerItemHolder(view: View) : BaseListAdapter.ViewHolder<AssetExtraSticker>(view) {

    private val binding = StickerItemBinding.bind(view)

    override fun bind(position: Int, data: AssetExtraSticker) {
        ViewUtils.loadImage(binding.icon, ImageUrlResolver.resolve(data.imageUrl), null, false)
        binding.name.text = data.name ?: ""
        binding.hint.text = data.wearPercentage ?: ""
        binding.price.text = data.valueText?.toDoubleOrNull()?.let { CurrencyFormatter.formatCurrencyFromDefault(it) } ?: ""
    }
}
