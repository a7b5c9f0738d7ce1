/*
 * Shows the currency choices as a single-page list loaded with one CurrencyListRequest, one row
 * per choice showing its name, its code and a selected marker. Tapping a row marks it selected in
 * the list at once, then sends SetCurrencyRequest in the background. A MessageResult puts the
 * earlier list back after a minimum delay and shows the message. An OkResult copies the new
 * currency into the stored user and closes the activity.
 */
package com.netease.buff.settings_preferences.ui.activity

import app.account.AccountManager
import android.annotation.SuppressLint
import android.view.ViewGroup
import com.netease.buff.core.AppContext
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.settings_preferences.model.CurrencyChoice
import com.netease.buff.settings_preferences.network.response.SetCurrencyResponse
import com.netease.buff.databinding.CurrencyItemBinding
import extensions.hide
import extensions.clickWithDebounce
import kotlinx.coroutines.launch
import util.layoutInflater
import util.runInScope
import extensions.show
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import requests.CurrencyListRequest
import requests.SetCurrencyRequest
import res.StringRes
import app.endpoints.OkResult
import features.AppFeatureFlags
import ui.dialog.DelayHelper as Delays

class CurrencySelectorFragment : ListFragment() {

    companion object {

        fun newInstance() = CurrencySelectorFragment()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ViewHolder {
        val binding = CurrencyItemBinding.inflate(parent.layoutInflater(), parent, false)
        return ViewHolder(binding)
    }

    /**
     * The paging arguments are ignored and the full list comes from one request, which fits
     * multiPage being false.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        return CurrencyListRequest().execute()
    }

    override val titleTextResId: Int
        get() = StringRes.currencySelectorTitle
    override val emptyTextResId: Int
        get() = StringRes.currencySelectorEmpty
    /**
     * The end-of-list text is the same string as the empty text.
     */
    override val endedTextResId: Int
        get() = emptyTextResId

    override val hasToolbar: Boolean
        get() = true

    override val multiPage: Boolean
        get() = false

    inner class ViewHolder(val binding: CurrencyItemBinding) : PagingViewHolder<CurrencyChoice>(binding.root) {

        /**
         * This is set by bind, and the click handler reads it, so a row must be bound before its
         * click can run.
         */
        lateinit var data: CurrencyChoice

        init {
            this.itemView.clickWithDebounce {
                changeCurrency(data)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun bind(dataPosition: Int, item: CurrencyChoice) {
            this.data = item

            val currencyId = item.code

            // For example, the name "Euro" with the code "EUR" is shown as "Euro (EUR)".
            binding.name.text = "${item.name} ($currencyId)"

            val selected = item.selected
            if (selected) {
                binding.selected.show()
            } else {
                binding.selected.hide()
            }
        }

        fun changeCurrency(currencyChoice: CurrencyChoice) = launchOnUI {
            // This snapshot is copied before the optimistic change, so a failed request can
            // restore exactly the earlier selection.
            val oldList = this@CurrencySelectorFragment.adapter.items.toList()
            // keeps the optimistic selection visible for a minimum time before reverting on failure
            val delay = Delays.Minimum(600L)
            // Each item is copied with selected set to true only when its code matches the tapped
            // choice, so every row whose code matches is marked and all others are cleared.
            adapter.replaceItems(oldList.map {
                (it as CurrencyChoice).copy(selected = it.code == currencyChoice.code)
            }, true) { old, new -> old != new }

            val response = runInScope {
                SetCurrencyRequest(currencyChoice.code).execute()
            }

            when (response) {
                is MessageResult -> {
                    delay.await()
                    adapter.replaceItems(oldList, true) { old, new -> old != new }
                    toastLong(response.message)
                }
                is OkResult -> {
                    // The cast assumes that a successful result from SetCurrencyRequest carries a
                    // SetCurrencyResponse.
                    val currencyInfo = (response.data as SetCurrencyResponse).currencyInfo

                    // update user object
                    AppContext.user?.copy(
                        currencyName = currencyInfo.id,
                        currencyDisplayName = currencyInfo.name,
                        currencyCnyRate = currencyInfo.rate,
                        currencySymbol = currencyInfo.symbol,
                    )?.also { AccountManager.updateUser(it) }

                    // The activity closes even when AppContext.user is null, in which case no
                    // stored user is updated.
                    activity.finish()
                }
            }
        }
    }
}
