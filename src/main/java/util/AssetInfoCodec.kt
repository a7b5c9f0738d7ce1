package util

import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import ui.dialog.FormEncoder

/**
 * Writes the asset infos of a listing preview request as JSON text, for results passed between
 * screens.
 */
object AssetInfoCodec {

    /** [info] as JSON, in the form the fold detail screen reads back. */
    fun toJson(info: ListingPreviewRequestAssetInfo): String = FormEncoder.toJson(info)
}
