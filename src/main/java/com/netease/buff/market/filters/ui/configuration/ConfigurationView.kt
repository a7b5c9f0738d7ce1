/*
 * A ConstraintLayout that lists saved filter configurations in a RecyclerView and switches between
 * loading, failed, empty and list states. bind keeps its three arguments in fields. It then shows
 * a profile-unavailable failure, a missing-origin failure, a fetch through
 * FilterManager.fetchOptions, or the options already on the page info. Adapter callbacks for
 * select, reset, delete and shortcut come back into this view, which calls FilterManager or a
 * request and then tells the FilterChoiceListener. While the view is attached, a profile listener
 * calls bind again.
 */
package com.netease.buff.market.filters.ui.configuration

import app.filter.ui.FilterPageAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.search.filter.ConfigurationFilterPageInfo
import com.netease.buff.market.search.filter.FilterFetchRecorder
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.filter.FilterManager
import com.netease.buff.market.search.filter.fetchOptions
import com.netease.buff.market.search.filter.removeOption
import com.netease.buff.market.search.filter.reset
import com.netease.buff.market.search.filter.select
import com.netease.buff.market.search.filter.setSelectedConfiguration
import com.netease.buff.market.search.filter.updateShortcut
import com.netease.buff.databinding.ConfigurationViewBinding
import decoration.DividerDecoration
import decoration.SpacingItemDecoration
import dialogs.Dialogs
import app.search.filter.FilterChoiceListener
import app.market.filterconfig.FilterConfigurationItem
import app.market.filterconfig.FilterOrigin
import features.AppFeatureFlags
import request.FilterOptionUpdateRequest
import request.ItemIdRequest
import res.Colors
import res.Dimens
import res.Drawables
import res.Strings
import app.endpoints.OkResult
import util.dpToPx
import util.getColor
import extensions.getDimensionPixelSize
import util.getDrawable
import extensions.getDrawableCompat
import util.getString
import extensions.hide
import extensions.launchOnUI
import extensions.setClickListener
import extensions.setDrawables
import extensions.show
import utils.tinted
import utils.toast

class ConfigurationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ConfigurationViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The fourth lambda reorders arguments: the adapter passes (id, shortcut, origin, onSucceed),
     * while addToShortCut takes origin before shortcut.
     */
    private val adapter by lazy { FilterPageAdapter(::selectItem,
        ::resetFilters,
        ::confirmDelete, { id, shortcut, origin, onSucceed -> addToShortCut(id, origin, shortcut, onSucceed) }) }

    private val linearLayoutManager by lazy { LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) }

    /**
     * These three fields stay null until the first bind. Every adapter callback and the profile
     * listener returns early while any one it needs is null.
     */
    private var filterPageInfo: ConfigurationFilterPageInfo? = null
    private var filterHelper: FilterHelper? = null
    private var contract: FilterChoiceListener? = null

    // Binds the page again with the last arguments once the profile state changes
    private val profileStateReceiver by lazy {
        // Rebinding passes `width` as resolved in this scope, the view's current width, not the
        // width given to the earlier bind call.
        object : AppFeatureFlags.ProfileStateListener() {
            override fun onProfileChanged() {
                val filterPageInfo = filterPageInfo ?: return
                val filterHelper = filterHelper ?: return
                val contract = contract ?: return
                bind(filterHelper, filterPageInfo, contract, width)
            }

            override fun onProfileCleared() {}
        }
    }

    init {
        // Fills the parent by default; params passed by a parent's addView call replace these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding.searchChoiceGrids.adapter = adapter
        binding.searchChoiceGrids.layoutManager = linearLayoutManager
        val beginDrawable = resources.getDrawableCompat(Drawables.divider)
        // The divider inset is two thirds of dividerSpacing in integer math, e.g. 24 px gives 48 /
        // 3 = 16 px and 25 px gives 50 / 3 = 16 px.
        binding.searchChoiceGrids.addItemDecoration(DividerDecoration(context, beginDrawable, insetStart = resources.getDimensionPixelSize(Dimens.dividerSpacing) * 2 / 3))
        val externalSpacing = getDimensionPixelSize(Dimens.pageMargin)
        binding.searchChoiceGrids.addItemDecoration(SpacingItemDecoration(resources, false, externalSpacing, extraSpacing = 0))
        // The adapter's expanded state is the edit mode. The button's icon and text are set from
        // the state after toggling, so they follow the adapter rather than a local flag.
        binding.actionButton.setClickListener {
            adapter.toggleExpanded()
            setEditing(adapter.isExpanded())
        }
    }

    /**
     * Must run before any adapter callback can act, since the callbacks read the fields set here.
     * Login is checked first, then origin, then whether options were already loaded.
     */
    fun bind(filterHelper: FilterHelper, filterPageInfo: ConfigurationFilterPageInfo, contract: FilterChoiceListener, width: Int) {
        this.filterPageInfo = filterPageInfo
        this.filterHelper = filterHelper
        this.contract = contract
        binding.title.text = filterPageInfo.wrapper.config.title
        val data = filterPageInfo.options
        val origin = filterPageInfo.origin
        // When logged out, retry fetches directly without checking login again, and does nothing
        // if there is no origin.
        if (!AppFeatureFlags.isLoggedIn()) {
            binding.emptyView.hide()
            binding.searchChoiceGrids.hide()
            binding.actionButton.hide()
            binding.loadingView.setFailed(AppFeatureFlags.profileUnavailableMessage())
            binding.loadingView.setOnRetryListener {
                if (origin != null) {
                    fetchConfiguration(origin, filterHelper, filterPageInfo, width)
                }
            }
        } else {
            if (origin == null) {
                binding.emptyView.hide()
                binding.searchChoiceGrids.hide()
                binding.actionButton.hide()
                binding.loadingView.setFailed(getString(Strings.configurationUnavailable))
            } else {
                // Null options mean nothing was fetched yet, while an empty list is treated as
                // loaded and goes to setFilterData. The retry listener is set after the fetch
                // starts and is used if that fetch fails.
                if (data == null) {
                    binding.emptyView.hide()
                    binding.searchChoiceGrids.hide()
                    binding.actionButton.hide()
                    fetchConfiguration(origin, filterHelper, filterPageInfo, width)
                    binding.loadingView.setOnRetryListener { fetchConfiguration(origin, filterHelper, filterPageInfo, width) }
                } else {
                    // The adapter width is the given width minus 25 dp; the fetch path in
                    // fetchConfiguration subtracts 24 dp.
                    setFilterData(filterHelper, filterPageInfo, width - dpToPx(resources, 25))
                }
            }
        }

    }

    /**
     * Runs on the UI scope: shows loading, then fetches options for the helper's game and origin.
     * On success it stores the options, shows the edit button, fills the list and records the
     * fetch. On failure it only shows the message, so the retry listener set in bind can start it
     * again.
     */
    private fun fetchConfiguration(origin: FilterOrigin, helper: FilterHelper, pageInfo: ConfigurationFilterPageInfo, width: Int) {
        launchOnUI {
            binding.loadingView.setLoading()
            FilterManager.fetchOptions(this, helper.gameId, origin, {
                binding.loadingView.setDone()
                // Options are written to the page info returned by the helper, but setFilterData
                // reads pageInfo.options. The list shows these results only when both refer to the
                // same object.
                helper.getConfigurationPageInfo()?.options = it.toMutableList()
                binding.actionButton.show()
                setFilterData(helper, pageInfo, width - dpToPx(resources, 24))
                FilterFetchRecorder.record(helper.gameId, origin.value)
            }, {
                binding.loadingView.setFailed(it)
            })

        }
    }

    /**
     * The adapter gets the data before visibility is chosen. Null or empty options show the empty
     * view. The loading view is always marked done, even when the list is empty.
     */
    private fun setFilterData(filterHelper: FilterHelper, pageInfo: ConfigurationFilterPageInfo, width: Int) {
        adapter.setData(context, filterHelper, pageInfo, width)
        val data = pageInfo.options
        if (data.isNullOrEmpty()) {
            binding.searchChoiceGrids.hide()
            binding.emptyView.show()
        } else {
            binding.searchChoiceGrids.show()
            binding.emptyView.hide()
        }
        binding.loadingView.setDone()
    }

    /**
     * Applies the choice through FilterManager, then hands the same page info to the listener.
     */
    private fun selectItem(item: FilterConfigurationItem) {
        val pageInfo = filterPageInfo ?: return
        val helper = filterHelper ?: return
        FilterManager.select(context, item, helper, false)
        contract?.onChoicesSelected(pageInfo)
    }

    /**
     * Reset follows the same path as selection, so the listener is notified in the same way.
     */
    private fun resetFilters() {
        val pageInfo = filterPageInfo ?: return
        val helper = filterHelper ?: return
        FilterManager.reset(context, helper, false)
        contract?.onChoicesSelected(pageInfo)
    }

    /**
     * Nothing happens until the user confirms. A MessageResult shows a toast and the failure state
     * on the button, and the dialog stays open. An OkResult removes the option from FilterManager,
     * closes the dialog and runs onSucceed.
     */
    private fun confirmDelete(id:String, origin: FilterOrigin, onSucceed: () -> Unit) {
        val helper = filterHelper ?: return
        Dialogs.confirm(context, getString(Strings.deleteTitle), getString(Strings.deleteMessage)) { progressBtn, dialog ->
            progressBtn.showLoading()
            launchOnUI {
                when (val result = ItemIdRequest(id).fetch()) {
                    is MessageResult<*> -> {
                        toast(result.message)
                        progressBtn.showFailure()
                    }
                    is OkResult -> {
                        progressBtn.showSuccess()
                        FilterManager.removeOption(origin, id, helper.gameId)
                        dialog.dismiss()
                        onSucceed()
                        // Clears the selected configuration only when the deleted id was the one
                        // selected.
                        if (filterPageInfo?.selectedId == id) {
                            FilterManager.setSelectedConfiguration(helper, null)
                        }
                        // Runs after onSucceed, so any change that callback makes to the adapter's
                        // items is counted here.
                        if (adapter.getItemsCopy().isEmpty()) {
                            binding.searchChoiceGrids.hide()
                            binding.emptyView.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * The server update comes first. The local shortcut flag and onSucceed follow only on an
     * OkResult, and a MessageResult only shows a toast.
     */
    private fun addToShortCut(id: String, origin: FilterOrigin, shortcut: Boolean, onSucceed: () -> Unit) {
        val helper = filterHelper ?: return
        launchOnUI {
            when (val result = FilterOptionUpdateRequest(id, shortcut = shortcut).fetch()) {
                is MessageResult<*> -> {
                    toast(result.message)
                }
                is OkResult -> {
                    FilterManager.updateShortcut(origin, id, shortcut, helper.gameId)
                    onSucceed()
                }
            }
        }
    }

    /**
     * Both states use the same secondary text tint; only the icon and label change between edit
     * and done.
     */
    private fun setEditing(edit: Boolean) {
        val textColorSecondary = getColor(Colors.textSecondary)
        if (edit) {
            val drawable = getDrawable(Drawables.icDone).tinted(textColorSecondary)
            binding.actionButton.setDrawables(drawable, null, null, null)
            binding.actionButton.text = getString(Strings.done)
        } else {
            val drawable = getDrawable(Drawables.icEdit).tinted(textColorSecondary)
            binding.actionButton.setDrawables(drawable, null, null, null)
            binding.actionButton.text = getString(Strings.edit)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added on attach and removed on detach, so profile changes rebind only
        // while the view is in a window.
        AppFeatureFlags.registerProfileStateListener(profileStateReceiver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppFeatureFlags.unregisterProfileStateListener(profileStateReceiver)
    }
}
