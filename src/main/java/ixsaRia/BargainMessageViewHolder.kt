/*
 * Renders one bargain message row, showing the text with its price placeholder turned into an
 * underlined blank and passing the bound item to onItemClick on tap.
 */
package ixsaRia

import com.netease.buff.databinding.ItemBargainMessageBinding
import extensions.onClick
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.bargain.network.model.BargainMessageItem

class BargainMessageViewHolder(private val binding: ItemBargainMessageBinding) : RecyclerView.ViewHolder(binding.root) {

    var onItemClick: ((BargainMessageItem) -> Unit)? = null

    fun bind(item: BargainMessageItem) {
        binding.messageText.text = highlightInputPrice(item.text)

        // The click handler is set again on each bind so a recycled holder reports the item it now
        // shows.
        binding.root.onClick {
            onItemClick?.invoke(item)
        }
    }

    // Replaces the price placeholder with blank space and underlines it
    fun highlightInputPrice(initialMessage: String): CharSequence {
        // The index comes from the unchanged text, and the five spaces start at that same place,
        // so index to index + 5 covers them; only the first placeholder is underlined.
        val index = initialMessage.indexOf("[[input_price]]")
        if (index == -1) {
            return initialMessage
        }
        val message = initialMessage.replace("[[input_price]]","     ")
        val spannableStringBuilder = SpannableStringBuilder(message)
        val underlineSpan = UnderlineSpan()
        spannableStringBuilder.setSpan(underlineSpan, index, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableStringBuilder
    }
}
