/*
 * Runs a shared item-picking screen that subclasses fill in with categories, search results, the
 * selected list and the confirm action. onCreate inflates the binding and calls init(), and every
 * binding accessor below needs that order. Search mode hides the filter group, shows history,
 * debounced suggestions or a results fragment, and hideFilterGroup restores it. The bottom bar
 * shows the chosen count, and its arrow opens the selected container. Each pick flies a copy of
 * the item image from the tapped view to the bar icon. requestId, lastSearchText and
 * pendingSearchText drop stale async work across these flows.
 */
package com.netease.buff.market.filters.ui.taggedItem

import app.filter.ui2.TagTabAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ViewAnimator
import app.ui2.ViewSlideAnimator
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.view.ToolbarView
import com.netease.buff.market.filters.ui.FilterTabItemView
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.TaggedItemCategoryGroup
import com.netease.buff.text_search.model.SuggestItem
import com.netease.buff.text_search.view.TagFlowLayout
import com.netease.buff.databinding.TaggedItemPickerBinding
import com.netease.buff.databinding.CancelConfirmDialogBinding
import display.screenWidth
import app.drawable2.RotatedDrawableWrapper
import features.AppFeatureFlags
import helpers.CoroutineHelper
import ui.dialog.ImageUrlResolver
import kotlin.math.min
import app.market.filterconfig.TextSource
import res.Colors
import res.Dimens
import res.Drawables
import res.Ids
import res.Strings
import app.search2.SuggestItemListener
import theme.ResourceStyles
import app.userinfo.config.UserInfoConfig
import extensions.appendSpans
import util.appendText
import utils.clearImage
import util.colorOf
import utils.dimenOf
import util.dpToPx
import utils.fadeIn
import utils.fadeOut
import extensions.hide
import extensions.hideKeyboard
import androidx.core.view.isVisible
import extensions.loadImage
import utils.selectEnd
import extensions.onClick
import extensions.show
import extensions.showKeyboard
import util.trimText
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

/**
 * Base Activity for tagged item pickers.
 * Contains all shared logic: tab navigation, filter handling, text search,
 * selection management, and animations.
 */
abstract class TaggedItemPickerActivity<ITEM : TextSource> : BuffActivity() {

  /**
   * Assigned in onCreate before init(), so every accessor that reads it is only usable from init()
   * onward.
   */
  private lateinit var binding: TaggedItemPickerBinding

  // State
  private var filterBarReady = false
  /**
   * Incremented by each animateItemToSelected call, and the pre-draw listeners of earlier calls
   * compare against it and stop.
   */
  private var requestId = 0
  /**
   * The arrow-rotation animator, cancelled before each new one starts so two rotations never run
   * at once.
   */
  private var selectedAnimator: Animator? = null
  /**
   * Nothing here assigns it, so suggestions stay off unless a subclass overrides
   * isSearchEnabled().
   */
  private var searchEnabled = false
  /**
   * Non-null while a results fragment is in the container. Suggestion callbacks are then ignored,
   * and onResume does not reopen the keyboard.
   */
  private var searchFragment: BaseFragment? = null
  /**
   * Trimmed query seen by the last refreshSearchState. A suggestion fetch starts only when the
   * query differs from it, and late results for any other text are dropped.
   */
  private var lastSearchText = ""
  /**
   * Text last submitted by applySearchText. Its own setText reaches afterTextChanged with this
   * same text, so the results fragment is not removed.
   */
  private var pendingSearchText = ""

  /**
   * Filter key to chosen option. Entries are sent only when their value is non-empty and their key
   * belongs to filterItems.
   */
  protected val choices = mutableMapOf<String, TaggedItemFilter.Choice>()
  // Always sent as the first entry of getSelectedFilters().
  protected var selectedKey = ""
  /**
   * A null value is sent as an empty string.
   */
  protected var selectedValue: String? = ""

  /**
   * Start padding of the count label when nothing is chosen.
   */
  private val smallPaddingPx by lazy { resources.dpToPx(10) }

  /**
   * Start padding of the count label once something is chosen and selectedIcon is shown.
   */
  private val largePaddingPx by lazy { resources.dpToPx(52) }

  /**
   * End drawable of the count label. It rotates to 90 when the selected container opens and back
   * to 270 when it closes.
   */
  private val loadingDrawable: RotatedDrawableWrapper by lazy {
    ResourcesCompat.getDrawable(resources, Drawables.loading, null)!!.let { d ->
      RotatedDrawableWrapper(d).apply {
        this.pivotX = 0.5f
        this.pivotY = 0.5f
        this.fractionalPivot = true
        // 270 is the collapsed angle that hideSelectedContainer returns to. The bounds are set
        // explicitly because a compound drawable is drawn at its bounds.
        rotation = 270f
        val size = resources.dpToPx(12)
        setBounds(0, 0, size, size)
      }
    }
  }

  override val pvTitleRes: Int = Strings.pvTitle

  // Abstract methods for subclasses to implement
  abstract fun getCategoryGroup(): TaggedItemCategoryGroup

  abstract val maxChosenCount: Int

  abstract val summaryTemplateRes: Int

  abstract val searchGame: String

  /**
   * History is stored per searchGame. Subclasses may override both methods together to keep it
   * elsewhere.
   */
  open fun getSearchHistory(): List<String> = UserInfoConfig.searchHistory.load(this.searchGame)

  open fun saveSearchHistory(history: List<String>) {
    UserInfoConfig.searchHistory.save(this.searchGame, history)
  }

  abstract fun createSearchFragment(text: String): BaseFragment

  /**
   * The default empty list makes showTextSearchSuggest hide the suggestion view.
   */
  open suspend fun fetchSearchSuggestions(game: String, searchText: String): List<SuggestItem> {
    return emptyList()
  }


  abstract fun onItemPicked(item: ITEM, triggeringView: View)

  /**
   * Called from updateSelectedSummary only when the count is non-zero. The URL is sized to
   * selectedIcon's current width and height.
   */
  open fun loadItemIcon(item: ITEM) {
    val url = ImageUrlResolver.resolve(item.getText(), binding.selectedIcon.width, binding.selectedIcon.height)
    binding.selectedIcon.loadImage(url, null, false, centerInside = true)
  }

  /**
   * Loads into the flying copy, but at selectedIcon's size, since that is where the animation
   * ends.
   */
  open fun loadItemImage(animatorView: ImageView, item: ITEM) {
    animatorView.loadImage(ImageUrlResolver.resolve(item.getText(), binding.selectedIcon.width, binding.selectedIcon.height), null, false, centerInside = true)
  }

  abstract fun onConfirmSelection()

  /**
   * Receives the key and choice from a drop view. The default does nothing, so choices is not
   * updated unless a subclass does it here.
   */
  open fun onFilterChoiceChanged(choice: Pair<String, TaggedItemFilter.Choice>) {}

  protected val selectedItems: RecyclerView get() = binding.selectedItems

  abstract fun init()

  abstract fun onTabSelected(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView)

  abstract fun onTabLongPressed(category: TaggedItemCategoryGroup.TaggedItemCategory, view: FilterTabItemView)

  /**
   * getSelectedFilters drops any choice whose key is not in this list; while it is null, all
   * choices are dropped.
   */
  protected var filterItems: List<TaggedItemFilter>? = null

  /**
   * Existing drop views are reused and only the missing ones are added. With 5 children and 3
   * filters, the first 3 are rebound and shown and 2 are hidden. With 2 children and 4 filters, 2
   * are added.
   */
  protected fun populateFilterBar(taggedItemFilters: List<TaggedItemFilter>, choices: Map<String, TaggedItemFilter.Choice>) {
    if (this.binding.filterBar.childCount < taggedItemFilters.size) {
      val extra = taggedItemFilters.size - this.binding.filterBar.childCount
      repeat(extra) {
        val child = FilterDropView(this)
        child.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        this.binding.filterBar.addView(child)
      }
    }
    // The cast requires every filterBar child to be a FilterDropView.
    taggedItemFilters.forEachIndexed { index, item ->
      val view = this.binding.filterBar.getChildAt(index) as FilterDropView
      // On show, a black layer at alpha 127 of 255 covers the whole window overlay. On dismiss the
      // overlay is cleared entirely.
      view.bind(
          taggedItemFilter = item,
          originSelected = choices[item.key],
          onChoiceSelected = {
            onFilterChoiceChanged(it)
          },
          onPopupWindowShow = {
            val rootView = window.decorView.rootView
            val dim = ColorDrawable(Color.BLACK)
            dim.setBounds(0, 0, rootView.width, rootView.height)
            dim.alpha = 127
            rootView.overlay.add(dim)
          },
          onPopupWindowDismiss = {
            val rootView = window.decorView.rootView
            rootView.overlay.clear()
          }
      )
    }
    binding.filterBar.children.forEachIndexed { index, view ->
      if (index < taggedItemFilters.size) {
        view.show()
      } else {
        view.hide()
      }
    }
    this.binding.filterBar.show()
    // Until this is set, search mode and hideFilterGroup leave the filter bar alone, so it stays
    // hidden before the first populate.
    this.filterBarReady = true
  }

  protected fun setupTabs() {
    this.binding.tabs.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    // A tab click goes to onTabSelected, and the adapter's populateTabView callback goes to
    // onTabLongPressed.
    this.binding.tabs.adapter = TagTabAdapter(
        tagFilterGroup = getCategoryGroup(),
        onTabClick = { category, view -> onTabSelected(category, view) },
        populateTabView = { category, view -> onTabLongPressed(category, view) }
    )
  }

  private fun hideKeyboard() {
    binding.textSearchEdit.hideKeyboard()
  }

  /**
   * selectedKey is put first, so a choice with the same key overwrites it. Example: selectedKey
   * "a" with null value, choices {x:"1", y:"", z:"2"} and filterItems keys [x, y] give {a:"",
   * x:"1"}.
   */
  protected open fun getSelectedFilters(): Map<String, String> {
    return buildMap {
      put(selectedKey, selectedValue ?: "")
      putAll(choices.filter {
        it.value.value.isNotEmpty() && it.key in (filterItems?.map { fi -> fi.key } ?: emptyList())
      }.map {
        it.key to it.value.value
      })
    }
  }
  /**
   * Returns null when FilterHelper has no categories for the category's keys.
   */
  protected fun getFilterItemsForCategory(category: TaggedItemCategoryGroup.TaggedItemCategory): List<TaggedItemFilter>? {
    val categoryKeys = getCategoryGroup().keysFor(category)
    val categories = FilterHelper.categoriesOf(searchGame, categoryKeys) ?: return null
    return TaggedItemFilter.fromCategories(categories)
  }


  private fun showSelectedContainer() {
    // Opening takes 250 ms and closing takes 150 ms. The mask is shown with the container and
    // hidden with it.
    ViewSlideAnimator.showWithSlide(this.binding.selectedContainer, 250L)
    this.binding.bottomBarShadow.fadeOut(duration = 250)
    this.binding.selectedContainerMask.show()
    this.selectedAnimator?.cancel()
    // Rotating from the current angle rather than a fixed start keeps an interrupted toggle from
    // jumping, e.g. 180 goes to 90 here. hideSelectedContainer runs it back toward 270.
    val initRotation = loadingDrawable.rotation
    this.selectedAnimator = ViewAnimator.animateFloat({ value ->
      this.loadingDrawable.rotation = initRotation + (90 - initRotation) * value
    }, 250)
  }

  protected open fun isSearchEnabled(): Boolean = searchEnabled

  /**
   * Enters search mode and always collapses the selected container. Typing "ab" and then "ab "
   * trims to the same text, so no second fetch starts.
   */
  private fun refreshSearchState() {
    binding.filterGroup.hide()
    if (filterBarReady) {
      binding.filterBar.hide()
    }
    binding.textSearchResult.show()

    val search = binding.textSearchEdit.text.toString().trimText()
    if (search.isNotEmpty()) {
      hideScrollView()
      // Compared before lastSearchText is updated below, so the check sees the previous query.
      if (isSearchEnabled() && search != lastSearchText) {
        showTextSearchSuggest(search)
      }
    } else {
      hideSuggestView()
      showSuggestionHistory()
    }
    lastSearchText = search
    hideSelectedContainer()
  }

  private fun showSuggestionHistory() {
    val history = getSearchHistory()
    // An empty history hides the whole panel, not only the tag list.
    if (history.isEmpty()) {
      binding.scrollView.hide()
    } else {
      binding.scrollView.show()
    }
    binding.history.setTags(history)
  }

  /**
   * The fetch waits 300 ms. Both blocks recheck that the query still matches and no results
   * fragment has opened, so an outdated response changes nothing.
   */
  private fun showTextSearchSuggest(search: String) {
    if (!AppFeatureFlags.textSearchSuggestEnabled || search.trimText().isEmpty()) return
    coroutineHelper.debounce(300L, {
      val list = fetchSearchSuggestions(searchGame, search)
      if (search != lastSearchText || searchFragment != null) return@debounce
      if (list.isNotEmpty()) {
        binding.textSearchSuggest.setSuggestions(list, search)
        binding.textSearchSuggest.show()
      } else {
        binding.textSearchSuggest.hide()
      }
    }, {
      if (search != lastSearchText || searchFragment != null) return@debounce
      binding.textSearchSuggest.hide()
    })
  }

  /**
   * Confirm clears the stored history for searchGame, empties the tag view and hides the panel.
   * Cancel only closes the dialog.
   */
  private fun showCancelConfirmDialog() {
    val binding = CancelConfirmDialogBinding.inflate(LayoutInflater.from(this))
    val dialog = AlertDialog.Builder(this, ResourceStyles.dialogTheme)
        .setView(binding.root).show()

    // Set after show(): inflated without a parent, the root gets layout params only when the
    // dialog attaches it.
    binding.root.layoutParams = binding.root.layoutParams.apply {
      width = this@TaggedItemPickerActivity.screenWidth * 3 / 4
    }
    binding.cancel.onClick {
      dialog.dismiss()
    }
    binding.confirm.onClick {
      UserInfoConfig.searchHistory.save(this.searchGame, emptyList())
      this.binding.history.setTags(emptyList())
      this.binding.scrollView.hide()
      dialog.dismiss()
    }
  }

  protected val currentRequestId: Int get() = this.requestId

  protected val selectedIcon: ImageView get() = this.binding.selectedIcon

  // Selected container accessors for subclasses
  protected val selectedContainer: LinearLayout get() = binding.selectedContainer

  protected val selectedContainerMask: View get() = binding.selectedContainerMask

  protected val selectedContainerClear: TextView get() = binding.selectedContainerClear

  protected val tabs: RecyclerView get() = binding.tabs

  protected val chosenCountView: TextView get() = binding.chosenCount

  protected val selectedHeaderHint: TextView get() = binding.selectedHeaderHint

  // Accessors for subclass binding
  protected val toolbar: ToolbarView get() = binding.toolbar

  protected val textSearchEdit: EditText get() = binding.textSearchEdit

  /**
   * Created lazily on the activity's coroutine context, on first use by the suggestion debounce.
   */
  protected val coroutineHelper: CoroutineHelper by lazy { CoroutineHelper(this.coroutineContext) }

  /**
   * Closes one layer per call, the selected container first and otherwise the search UI. It
   * returns false when nothing is open, so back press falls through.
   */
  protected fun dismissTransientUi(): Boolean {
    when {
      binding.selectedContainer.isVisible -> hideSelectedContainer()
      binding.scrollView.isVisible -> hideFilterGroup()
      binding.textSearchResult.isVisible -> hideFilterGroup()
      binding.textSearchSuggest.isVisible -> hideFilterGroup()
      else -> return false
    }
    return true
  }

  protected fun hideSelectedContainer() {
    ViewSlideAnimator.hideWithSlide(binding.selectedContainer, duration = 150L)
    binding.bottomBarShadow.fadeIn(duration = 150)
    // Starts from the current angle like the open animation, so an interrupted toggle reverses
    // smoothly.
    selectedAnimator?.cancel()
    val initRotation = loadingDrawable.rotation
    selectedAnimator = ViewAnimator.animateFloat({ value ->
      loadingDrawable.rotation = initRotation + (270 - initRotation) * value
    }, 150)
    binding.selectedContainerMask.hide()
  }

  protected fun hideFilterGroup() {
    // Showing filterGroup before the setText below matters: the text watcher then returns early
    // and neither removes fragments nor re-enters search mode.
    if (binding.filterGroup.isVisible) return
    binding.filterGroup.show()
    if (filterBarReady) {
      binding.filterBar.show()
    }
    binding.textSearchEdit.setText("")
    binding.textSearchEdit.clearFocus()
    // Focus moves to the dummy field so the search field loses it and the keyboard can be hidden.
    binding.editTextDummy.requestFocus()
    binding.editTextDummy.hideKeyboard()
    searchFragment?.let {
      val transaction = supportFragmentManager.beginTransaction()
      transaction.remove(it)
      transaction.commit()
      searchFragment = null
    }
    binding.scrollView.hide()
    binding.textSearchResult.hide()
    binding.textSearchSuggest.hide()
  }

  protected fun hideScrollView() {
    binding.scrollView.hide()
  }

  protected fun hideSuggestView() {
    binding.textSearchSuggest.hide()
  }

  /**
   * Puts the cursor at the end and shows the keyboard after a 200 ms delay.
   */
  private fun inEditMode() {
    binding.textSearchEdit.selectEnd()
    launchOnUIDelayed(200) {
      binding.textSearchEdit.showKeyboard()
    }
  }

  override fun onBackPressed() {
    if (!dismissTransientUi()) {
      super.onBackPressed()
    }
  }

  /**
   * init() runs after setContentView, so subclasses can use the accessors and call setupTabs or
   * bindSearchListeners there.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = TaggedItemPickerBinding.inflate(LayoutInflater.from(this))
    setContentView(binding.root)
    init()
  }

  override fun onPause() {
    super.onPause()
    hideKeyboard()
  }

  override fun onResume() {
    super.onResume()
    // The keyboard comes back only when the field still has focus and no results are showing.
    if (binding.textSearchEdit.hasFocus() && searchFragment == null) {
      inEditMode()
    } else {
      hideKeyboard()
    }
  }

  /**
   * Call from init(); the listeners read binding. Gaining focus enters search mode, and losing it
   * does nothing.
   */
  protected fun bindSearchListeners() {
    this.binding.textSearchEdit.setOnFocusChangeListener { _, hasFocus ->
      if (hasFocus) {
        refreshSearchState()
      }
    }

    // Every action is consumed by returning true. A search action on blank text submits nothing.
    this.binding.textSearchEdit.setOnEditorActionListener { v, actionId, _ ->
      when (actionId) {
        EditorInfo.IME_ACTION_SEARCH -> {
          val text = v.text.toString().trimText()
          if (text.isNotEmpty()) {
            applySearchText(text, true)
          }
        }
      }
      true
    }

    this.binding.textSearchEdit.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

      override fun afterTextChanged(s: Editable) {
        if (s.isEmpty()) {
          binding.textSearchEditClear.hide()
        } else {
          binding.textSearchEditClear.show()
        }
        // Outside search mode, including the reset in hideFilterGroup, text changes touch only the
        // clear button.
        if (binding.filterGroup.isVisible) return
        // Editing away from the submitted query removes its results fragment, so results never sit
        // under different text.
        if (s.toString().trimText() != pendingSearchText) {
          val fragment = searchFragment
          if (fragment != null) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.remove(fragment)
            ft.commit()
            searchFragment = null
          }
        }
        refreshSearchState()
      }
    })

    binding.textSearchEditClear.onClick {
      binding.textSearchEdit.setText("")
      inEditMode()
    }

    if (isSearchEnabled()) {
      this.binding.textSearchSuggest.setItemListener(10, object : SuggestItemListener {
        override fun onSuggestItemSelected(suggestItem: SuggestItem) {
          applySearchText(suggestItem.text, true)
        }
      })
      // Any change in scroll state drops focus from the field and hides the keyboard.
      binding.textSearchSuggest.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          binding.textSearchEdit.clearFocus()
          binding.editTextDummy.requestFocus()
          binding.editTextDummy.hideKeyboard()
        }
      })
    } else {
      hideSuggestView()
    }

    this.binding.scrollView.clipToOutline = true
    this.binding.history.setup(getString(Strings.historyTitle), scrollable = true, listener = object : TagFlowLayout.Listener {
      override fun onClearClicked() {
        showCancelConfirmDialog()
      }

      override fun onTagClicked(text: String) {
        applySearchText(text, true)
      }
    })
  }

  /**
   * pendingSearchText is set before setText so the watcher keeps the new fragment. The text moves
   * to the front without duplicates, for example [b, a, c] with "a" becomes [a, b, c].
   */
  private fun applySearchText(text: String, joinHistory: Boolean) {
    pendingSearchText = text
    binding.textSearchEdit.setText(text)
    binding.textSearchEdit.selectEnd()
    binding.textSearchEdit.clearFocus()
    binding.editTextDummy.requestFocus()
    binding.editTextDummy.hideKeyboard()
    if (joinHistory) {
      val history = getSearchHistory().toMutableList()
      history.removeAll { it == text }
      history.add(0, text)
      saveSearchHistory(history)
      binding.history.setTags(history)
    }
    val transaction = supportFragmentManager.beginTransaction()
    val frag = createSearchFragment(text)
    // replace keeps at most one results fragment in the container.
    transaction.replace(Ids.searchFragmentContainer, frag)
    transaction.commit()
    searchFragment = frag
    binding.scrollView.hide()
    binding.textSearchSuggest.hide()
  }

  /**
   * Uses latestItem, or the first item if it is null, with the list size as the count. Example:
   * null with [p, q] shows p's icon and count 2.
   */
  protected fun updateSelectedSummary(latestItem: ITEM? = null, items: List<ITEM> = emptyList()) {
    updateSelectedSummary(latestItem ?: items.getOrNull(0), items.size)
  }

  /** Shows [chosenCount] in the bottom bar, with [latestItem]'s icon when given. */
  protected fun updateSelectedSummary(latestItem: ITEM? = null, chosenCount: Int) {
    // Both click handlers are reassigned on every call.
    binding.chosenCount.onClick {
      if (binding.selectedContainer.isVisible) {
        hideSelectedContainer()
      } else {
        showSelectedContainer()
      }
    }
    binding.confirm.onClick { onConfirmSelection() }
    // With zero chosen, the label shows the template filled with maxChosenCount, uses small
    // padding, has no arrow and clears the icon.
    if (chosenCount == 0) {
      binding.selectedIcon.clearImage()
      binding.chosenCount.text = getString(summaryTemplateRes, maxChosenCount)
      binding.chosenCount.setPaddingRelative(smallPaddingPx, binding.chosenCount.paddingTop, binding.chosenCount.paddingEnd, binding.chosenCount.paddingBottom)
      binding.chosenCount.setCompoundDrawablesRelative(null, null, null, null)
    } else {
      binding.selectedIcon.show()
      latestItem?.let { loadItemIcon(it) }

      binding.chosenCount.setPaddingRelative(largePaddingPx, binding.chosenCount.paddingTop, binding.chosenCount.paddingEnd, binding.chosenCount.paddingBottom)
      binding.chosenCount.setCompoundDrawablesRelative(null, null, loadingDrawable, null)
      // End padding of 12 dp is applied after the drawable is attached, keeping the arrow off the
      // edge.
      binding.chosenCount.setPaddingRelative(binding.chosenCount.paddingStart, binding.chosenCount.paddingTop, resources.dpToPx(12), binding.chosenCount.paddingBottom)
      binding.chosenCount.compoundDrawablePadding = resources.dpToPx(12)
      // Example with 3 of 10: the label text, then "3" in the selected color at 1.4 times size,
      // then " / 10".
      binding.chosenCount.text = SpannableStringBuilder().apply {
        appendText(getString(Strings.chosenLabel))
        appendText("\uff1a")
        appendSpans(chosenCount.toString(), arrayOf<CharacterStyle>(ForegroundColorSpan(colorOf(Colors.selectedCountColor)), RelativeSizeSpan(1.4f)))
        appendText(" / ${maxChosenCount}")
      }
    }
  }

  protected fun animateItemToSelected(item: ITEM, triggeringView: View) {
    // The new id invalidates listeners still waiting from earlier picks.
    val thisId = ++requestId
    val sticker = binding.stickerPickedAnimator
    // The listener is detached before cancelling, so an earlier animation's end handler cannot
    // hide this sticker.
    sticker.animate().setListener(null).cancel()
    sticker.setImageDrawable(null)
    loadItemImage(sticker, item)
    sticker.show()
    sticker.pivotX = 0f
    sticker.pivotY = 0f
    // The flying copy starts scaled to fit inside the tapped view, with pivots at its top-left.
    val scale = min(triggeringView.width.toFloat() / sticker.width, triggeringView.height.toFloat() / sticker.height)
    sticker.scaleX = scale
    sticker.scaleY = scale
    sticker.translationX = 0f
    sticker.translationY = 0f
    sticker.translationZ = dimenOf(Dimens.stickerElevation).toFloat()

    // Start of the 3000 ms window for the image to load; after that the starter stops re-arming.
    val startTime = SystemClock.elapsedRealtime()
    val animationStarter = object : Runnable {
      override fun run() {
        // Re-run to wait another frame while the image is still loading.
        val starter = this
        binding.root.run {
          val observer = viewTreeObserver
          observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
              viewTreeObserver
              // The listener removes itself from whichever observer is still alive, since the
              // captured one can be replaced.
              if (observer.isAlive) {
                observer.removeOnPreDrawListener(this)
              } else {
                viewTreeObserver.removeOnPreDrawListener(this)
              }
              // A newer pick makes this listener return without doing anything.
              if (currentRequestId == thisId) {
                if (sticker.drawable !is BitmapDrawable) {
                  if (SystemClock.elapsedRealtime() - startTime <= 3000L) {
                    starter.run()
                  }
                } else {
                  val view1IntArray = IntArray(2)
                  val vied2IntArray = IntArray(2)
                  val view3IntArray = IntArray(2)
                  val finalView = binding.selectedIcon
                  // Positions are read while translation is still 0, so both offsets are measured
                  // from the untranslated origin.
                  sticker.getLocationOnScreen(view1IntArray)
                  triggeringView.getLocationOnScreen(vied2IntArray)
                  // Centers the scaled copy horizontally in a wide tapped view. For a square image
                  // on a 120 by 80 view, the copy is 80 wide and offset by 20.
                  val translationXOffset = (triggeringView.width - triggeringView.height) / 2
                  finalView.getLocationOnScreen(view3IntArray)
                  sticker.translationX = (vied2IntArray[0] - view1IntArray[0] + translationXOffset).toFloat()
                  sticker.translationY = (vied2IntArray[1] - view1IntArray[1]).toFloat()
                  val offsetX = view3IntArray[0] - view1IntArray[0]
                  val offsetY = view3IntArray[1] - view1IntArray[1]
                  // The end scale fits the copy inside selectedIcon. The move takes 500 ms, and
                  // the copy is hidden when it ends.
                  val finalScale = min(finalView.width.toFloat() / sticker.width, finalView.height.toFloat() / sticker.height)
                  sticker.animate().translationX(offsetX.toFloat()).translationY(offsetY.toFloat()).scaleX(finalScale).scaleY(finalScale).setDuration(500).setInterpolator(LinearOutSlowInInterpolator()).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                      sticker.hide()
                    }
                  }).start()
                  return false
                }
              }
              // Only the frame that starts the animation is cancelled: while the image loads the
              // window draws on.
              return true
            }
          })
        }
      }
    }
    // The first run attaches the first pre-draw listener.
    animationStarter.run()
  }
}
