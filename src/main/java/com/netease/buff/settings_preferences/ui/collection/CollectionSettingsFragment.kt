/*
 * Configures the shared list screen for receiving accounts: its title and hint texts, dividers,
 * the row holder and the request; the base class drives loading and calls performRequest.
 */
package com.netease.buff.settings_preferences.ui.collection

import android.view.ViewGroup
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.CollectionSettingItemBinding
import com.netease.buff.settings_preferences.network.request.CollectionSettingsRequest
import util.layoutInflater

/** The receiving accounts of the user's sales, all on one page, as the server lists them. */
class CollectionSettingsFragment : ListFragment() {

    override val titleTextResId: Int
        get() = R.string.collection_settings_title

    override val emptyTextResId: Int
        get() = R.string.collection_settings_empty

    override val endedTextResId: Int
        get() = R.string.collection_settings_ended

    override val listDivider = true

    /** One request returns every account. */
    override val multiPage = false

    /**
     * holderContract and viewType are unused; every row gets a CollectionSettingViewHolder.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int) =
        CollectionSettingViewHolder(CollectionSettingItemBinding.inflate(parent.layoutInflater, parent, false))

    /**
     * startPage, pageSize and force are ignored, and each call fetches the full list, which fits
     * because multiPage is off.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) = CollectionSettingsRequest().execute()
}
