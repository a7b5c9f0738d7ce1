package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object StringR {
    const val goodsAlreadySelected = R.string.goods_already_selected
    const val goodsPickerEmpty = R.string.goods_picker_empty
    const val goodsPickerEnded = R.string.goods_picker_ended
    const val goodsPickerFinish = R.string.goods_picker_finish
    const val goodsPickerTitle = R.string.goods_picker_title
    const val goodsSelectionLimitReached = R.string.goods_selection_limit_reached
}
