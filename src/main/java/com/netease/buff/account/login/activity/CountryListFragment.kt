/*
 * Shows the countries the server returns and lets the user pick one. `performRequest` fetches them
 * and `parseResponse` hands their items to the list in one page, where each row is a
 * `CountryViewHolder`. A tap on a row goes to `onCountryPicked`, which ends the host activity with
 * RESULT_OK and the country's code as the "c" extra.
 */
package com.netease.buff.account.login.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.account.login.model.SupportedCountriesResponse
import com.netease.buff.account.login.network.SupportedCountriesRequest
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.CountryItemBinding
import extensions.setDebouncedClickListener

/**
 * The countries of [PickCountryActivity]: a tap returns the country's code as the "c" extra.
 */
class CountryListFragment : ListFragment() {

    companion object {
        fun newInstance(): CountryListFragment = CountryListFragment()
    }

    override val titleTextResId: Int = R.string.pick_country_title
    override val emptyTextResId: Int = R.string.pick_country_empty
    /**
     * The end-of-list text reuses the empty-list string.
     */
    override val endedTextResId: Int = R.string.pick_country_empty
    /**
     * The whole list comes in a single request, so no further pages are asked for.
     */
    override val multiPage: Boolean = false

    /**
     * One callback shared by every row. It is the only path that sets a result; leaving any other
     * way gives the activity's default result.
     */
    private val onCountryPicked: (SupportedCountriesResponse.Country) -> Unit = { country ->
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("c", country.code))
        activity.finish()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): CountryViewHolder =
        CountryViewHolder(CountryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onCountryPicked)

    /**
     * The paging arguments are ignored: every call fetches the full country list.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) = SupportedCountriesRequest().execute()

    /**
     * Pairs the country items with false for the list's second value.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> =
        (result.data as SupportedCountriesResponse).data.items to false

    /** A country row: its name and calling code. */
    class CountryViewHolder(
        val binding: CountryItemBinding,
        onPicked: (SupportedCountriesResponse.Country) -> Unit
    ) : PagingViewHolder<SupportedCountriesResponse.Country>(binding.root) {

        /**
         * Set by `render` before the row can be tapped; the click reads the country rendered last.
         */
        private lateinit var country: SupportedCountriesResponse.Country

        init {
            // Registered once per holder, so a recycled row picks the country it currently shows.
            binding.root.setDebouncedClickListener { onPicked(country) }
        }

        override fun render(dataPosition: Int, item: SupportedCountriesResponse.Country) {
            country = item
            binding.countryName.text = item.name
            binding.countryCode.text = item.code
        }
    }
}
