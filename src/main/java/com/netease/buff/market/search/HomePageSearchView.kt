/*
 * A search bar for the home page that inflates its own layout, shows a configured hint and opens a
 * search dialog when the text field is tapped. Text picked in that dialog comes back through the
 * inner contract object. It is written into the field and passed to the SearchListener given to
 * show(). Until show() has run, no listener is set and the scan, camera and filter icons are not
 * set up. The clear button takes the same path with an empty string.
 */
package com.netease.buff.market.search

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.TextSearchConfig
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.databinding.HomePageSearchBinding
import com.netease.buff.core.BuffActivity
import guard.ActivityGuard
import com.netease.buff.R
import router.SearchOpener
import app.listing.router.PickerNavigator
import router.ScanNavigator
import storage.LocalSettings
import extensions.activity
import extensions.toLaunchable
import util.fillGlobalVisibleRect
import util.getString
import extensions.hide
import util.layoutInflater
import extensions.onClick
import extensions.show

// The search field embedded in the home page.
class HomePageSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface SearchListener {
        val isEnabled: Boolean

        fun onSearch(text: String, filters: Map<String, String?>,
                     triggerFilterHelper: FilterHelper? = null)
    }

    // Forwards search text to the current [SearchListener].
    private inner class SearchTextCallback : SearchOpener.SearchActivityContract {

        override fun isUnavailable(): Boolean {
            // Returns true only when a listener is attached and reports isEnabled as false. With
            // no listener attached, the search counts as available.
            return listener != null && listener?.isEnabled?.not() ?: false
        }

        override fun onSearch(text: String) {
            setSearchText(text)
        }

        /**
         * The history is not kept in this view: reads and writes go straight through to
         * LocalSettings.
         */
        override var searchHistory: List<String>
            get() = LocalSettings.searchHistory
            set(value) {
                LocalSettings.searchHistory = value
            }
    }

    private val binding = HomePageSearchBinding.inflate(layoutInflater, this)

    val triggeringView: View
        get() = binding.filter

    private val searchTextCallback = SearchTextCallback()

    private var listener: SearchListener? = null

    var filterHelper: FilterHelper? = null
        private set

    init {
        // Made in code as a list row: it takes the list's width.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        isFocusableInTouchMode = true

        // Uses the configured hint for the HOME scene and the current game. If the config, the
        // matching entry or its hint is null, the string resource is used instead.
        binding.searchEditText.hint = PersistentConfig.appConfigOrDefault.appDataConfig.textSearchConfig
                ?.findHint(TextSearchConfig.SceneType.HOME, PersistentConfig.currentGame)?.hint
                ?: getString(R.string.search_input_hint)

        binding.searchEditText.onClick {
            ActivityGuard.runChecked(this.context.activity as BuffActivity) {
                val globalVisibleRect = Rect()
                // The field's on-screen rectangle is measured at tap time, so the dialog is
                // anchored to where the field is now. The field's current text is passed along as
                // the dialog's starting text.
                binding.searchEditText.fillGlobalVisibleRect(globalVisibleRect)

                SearchOpener.openSearchDialog(this.context.activity,
                        contract = searchTextCallback,
                        text = binding.searchEditText.text.toString(),
                        anchorRect = globalVisibleRect,
                        sceneType = TextSearchConfig.SceneType.HOME)
            }
        }

        binding.searchTextClear.onClick {
            setSearchText("")
        }
    }

    /**
     * Each call replaces the listener and sets the click handlers again. selectedId is used only
     * as the filter picker's initial tab.
     */
    fun show(contract: SearchListener, filterHelper: FilterHelper?, selectedId: Int) {
        visibility = View.VISIBLE
        // Updates the current [SearchListener] and adds all icons.
        listener = contract
        binding.scan.show()
        binding.scan.onClick {
            ScanNavigator.openScanner(binding.scan.context.activity)
        }
        val user = PersistentConfig.user
        // The camera icon and its divider are shown only when PersistentConfig.user is non-null
        // and allows search by image. Otherwise both are hidden.
        if (user != null && user.allowSearchByImage) {
            binding.camera.show()
            binding.camera.onClick {
                ScanNavigator.openCamera(binding.scan.context.activity)
            }
            binding.cameraDivider.show()
        } else {
            binding.camera.hide()
            binding.cameraDivider.hide()
        }
        // Adds "Filters" entry if needed.
        if (filterHelper == null) {
            binding.filter.hide()
            return
        }
        this.filterHelper = filterHelper
        binding.filter.onClick {
            // Before the picker opens, the stored helper is reset with (context, null, false). The
            // picker itself gets the helper captured by this show() call.
            this.filterHelper?.reset(context, null, false)
            PickerNavigator.openFilter(
                    binding.filter.context.toLaunchable(),
                    PickerNavigator.FilterArgs(
                            binding.filter,
                            filterHelper,
                            initTab = selectedId
                    )
            )
        }
    }

    fun setSearchText(searchText: String) {
        // Writes the text into the field; the search runs only once show() has set a listener.
        binding.searchEditText.setText(searchText)
        // Always passes an empty filter map and leaves triggerFilterHelper at its null default.
        listener?.onSearch(searchText, mapOf())
    }
}
