package store.shelf.lease

import android.content.res.Resources
import androidx.recyclerview.widget.RecyclerView
import app.like.formatCurrencyFromDefault
import com.netease.buff.R
import com.netease.buff.databinding.StoreRentOutHeaderBinding

/** The summary over the rent-out orders: income, value rented out and number of orders. */
class RentOutHeaderViewHolder(private val binding: StoreRentOutHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

    /** Shows [incomeText] and [amountText] (prices in the default currency) and [countText]. */
    fun bind(resources: Resources, incomeText: String, amountText: String, countText: String) {
        binding.income.text = resources.getString(R.string.rent_out_header_income, incomeText.formatCurrencyFromDefault)
        binding.amount.text = resources.getString(R.string.rent_out_header_amount, amountText.formatCurrencyFromDefault)
        binding.count.text = resources.getString(R.string.rent_out_header_count, countText)
    }
}
