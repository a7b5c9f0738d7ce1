/*
 * Shows withdraw and recharge amounts as two-line styled text inside a ConstraintLayout that
 * inflates AssetBalanceBinding into itself. bindBalances sets visibility: both amounts and the
 * divider appear only when both values are present, and otherwise all three are hidden.
 * setAmountText shows one text view, with a title line above the formatted amount and different
 * styles for the integer and fraction parts.
 */
package asset.balance

import app.like.formatDefaultCurrencyString
import com.netease.buff.databinding.AssetBalanceBinding
import utils.appendStyled
import util.appendText
import extensions.toPriceString as formatNumber
import extensions.getColorCompat
import util.getString
import extensions.hide
import extensions.show
import com.netease.buff.R
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 显示提现和充值的金额信息，任一金额为空时隐藏
 */
class AssetBalanceView(context: Context) : ConstraintLayout(context) {

    var binding: AssetBalanceBinding = AssetBalanceBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Fills the parent's width and wraps its content height.
        this.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun bindBalances(withdraw: Double?, recharge: Double?) {
        // One missing value hides both amounts, not just the missing one.
        if (withdraw != null && recharge != null) {
            binding.divider.show()
            val withdrawText = getString(R.string.withdraw)
            setAmountText(withdrawText, withdraw, binding.withdraw)
            val rechargeText = getString(R.string.recharge)
            setAmountText(rechargeText, recharge, binding.recharge)
        } else {
            binding.apply {
                divider.hide()
                this.withdraw.hide()
                this.recharge.hide()
            }
        }
    }


    /**
     * Splits the formatted number on "." to style its parts. For example, if it formats to
     * "12.50", "12" goes through formatDefaultCurrencyString at the value size and ".50" is added
     * at the title size in the value color. Without a dot, the whole string uses the value size.
     * With more than one dot, only the title and the line break are set.
     */
    fun setAmountText(title: String, num: Double, textView: TextView) {
        textView.show()
        val formatNumber = num.formatNumber()
        val parts = formatNumber.split(".")
        val text = SpannableStringBuilder().apply {
            appendStyled(title, arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.balance_title_size)), ForegroundColorSpan(resources.getColorCompat(R.color.balance_title))))
            appendText("\n")
            if (parts.size == 1) {
                val realText = parts[0].formatDefaultCurrencyString()
                appendStyled(realText, arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.balance_value_size)), ForegroundColorSpan(resources.getColorCompat(R.color.balance_value))))
            } else if (parts.size == 2) { // 带小数部分的金额
                appendStyled(
                    parts[0].formatDefaultCurrencyString(), arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.balance_value_size)),
                        ForegroundColorSpan(resources.getColorCompat(R.color.balance_value))
                    )
                )
                appendStyled(
                    ".${parts[1]}", arrayOf<CharacterStyle>(AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.balance_title_size)),
                        ForegroundColorSpan(resources.getColorCompat(R.color.balance_value))
                    )
                )
            }
        }
        textView.text = text
    }
}
