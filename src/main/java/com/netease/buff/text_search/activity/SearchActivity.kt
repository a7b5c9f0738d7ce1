/*
 * Runs a full-screen search page that takes its search-history holder and the listing page's edit
 * text position from static fields on ListingViewModel, then clears those fields so each handoff
 * is used once. If either is missing, the activity finishes at once. Typed text drives a
 * TextWatcher that switches between a debounced suggestion list and the history and recommendation
 * panel. The shared lastSearchText lets late suggestion results for older input be dropped. Every
 * submit path (keyboard action, history tag, suggestion) goes through search(), which either
 * launches a configured entry or records the text and reports it through onSearch before
 * finishing. playEnterAnimation stretches the toolbar from the listing page's edit text position.
 */
package com.netease.buff.text_search.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.RotateDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import search.suggest.SearchSuggestRequest
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.router.MarketGoodsRouter
import com.netease.buff.market.recommend.ui.PersonalizedRecommendView
import com.netease.buff.text_search.model.SearchSuggestResponse
import com.netease.buff.text_search.model.SuggestItem
import com.netease.buff.text_search.view.TagFlowLayout
import com.netease.buff.databinding.ClearHistoryDialogBinding
import com.netease.buff.databinding.SearchBinding
import display.screenWidth
import utils.fadeIn
import utils.fadeOut
import extensions.focusAndShowKeyboard
import extensions.getColorCompat
import extensions.getDrawableCompat
import util.fillGlobalVisibleRect
import extensions.gone
import extensions.hideKeyboard
import extensions.normalized
import extensions.onClick
import extensions.safeSubList
import extensions.showKeyboard
import extensions.visible
import features.AppFeatureFlags
import jobs.SearchJobs
import listing.ListingViewModel
import api.BaseResponse
import recommend.RecommendScene
import com.netease.buff.R
import app.endpoints.OkResult
import app.search2.SuggestItemListener
import app.userinfo.config.UserInfoConfigStore

class SearchActivity : BuffActivity() {

    companion object {}

    /**
     * Window transitions are turned off here and in onCreate, so playEnterAnimation is the only
     * visible transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override val pvTitleRes: Int = R.string.search_title

    private lateinit var binding: SearchBinding

    /**
     * The intent extra "_arg" must hold a ListingArgs; the lazy properties below all read from it,
     * so they are only valid once the intent is available.
     */
    val args by lazy { (intent?.getSerializableExtra("_arg") as? ListingViewModel.ListingArgs)!! }

    private val initialSearchText by lazy { args.initialSearchText }

    private val suggestEnabled by lazy { args.suggestEnabled }

    val recommendEnabled by lazy { args.recommendEnabled }

    val recommendSource by lazy { args.recommendSource }

    /**
     * Copied when the instance is built, before onCreate clears the static field. This instance
     * keeps the holder while any later instance sees null.
     */
    private val searchHistory = ListingViewModel.searchHistory

    private val originalEditTextRect = ListingViewModel.originalEditTextRect

    /**
     * Bound to the activity's coroutine context and used only by showSuggestions for its debounced
     * fetches.
     */
    private val searchJobs by lazy { SearchJobs(coroutineContext) }

    private val searchConfigItem by lazy { args.searchConfigItem }

    /**
     * Read once, lazily; when it is null, hints, config candidates and config entries are all
     * skipped.
     */
    val textSearchConfig by lazy { PersistentConfig.appConfigOrDefault.appDataConfig.textSearchConfig }

    private val userId: String
        get() = PersistentConfig.currentGame

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        binding = SearchBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // Clearing only after the vals above captured the values makes the handoff single-use.
        ListingViewModel.searchHistory = null
        ListingViewModel.originalEditTextRect = null

        // finish when the search callback or the original edit text position is missing
        if (searchHistory != null && originalEditTextRect != null) {
            // set dynamic search hint
            searchConfigItem?.let { searchConfigItem ->
                textSearchConfig?.findHint(searchConfigItem, userId)?.hint?.let {
                    binding.editText.hint = it
                }
            }
            // The watcher is registered after this call, so the initial text neither fetches
            // suggestions nor updates lastSearchText, which stays empty.
            binding.editText.setText(initialSearchText)

            // register edit text controlling
            binding.editText.setOnEditorActionListener(editorActionListener)
            // The clear button follows the raw text while the panels follow the normalized text,
            // so the two can differ when normalization changes the text.
            binding.editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.isNotEmpty()) {
                        binding.clearInput.fadeIn()
                    } else {
                        binding.clearInput.fadeOut()
                    }
                    val currentSearchText = s.toString().normalized()
                    if (currentSearchText.isNotEmpty()) {
                        hideScrollView()
                        // A request is made only when the normalized text differs from the
                        // previous one, so edits that normalize to the same string do not refetch.
                        if (suggestEnabled && currentSearchText != lastSearchText) {
                            showSuggestions(currentSearchText)
                        }
                    } else {
                        hideSuggestView()

                        // show the history again
                        updateHistoryVisibility()
                    }
                    // Updated after the request is launched; the suggestion callbacks compare
                    // their captured text with this to ignore results for outdated input.
                    lastSearchText = currentSearchText
                }

                override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
            })

            binding.clearInput.onClick {
                // The empty text fires the watcher, which hides suggestions and shows history
                // again before enterEditMode refocuses.
                binding.editText.setText("")
                enterEditMode()
            }
            binding.cancel.onClick {
                finish()
            }

            // Only the first 10 non-blank entries are shown, and deleting is allowed only when
            // recommendations are enabled.
            binding.history.setup(
                getString(R.string.text_search_history),
                true,
                data = searchHistory.searchHistory
                    .filter { !it.isBlank() }
                    .safeSubList(0, 10),
                deleteEnable = recommendEnabled,
                listener = object : TagFlowLayout.Listener {
                    override fun onTagClicked(text: String) {
                        // Setting the text fires the watcher first; search then records the tag
                        // and finishes the activity.
                        binding.editText.setText(text)
                        search(text)
                    }

                    override fun onClearClicked() {
                        showClearHistoryDialog()
                    }
                }
            )

            // With non-empty initial text the panels keep their layout state, because the watcher
            // did not see that text.
            if (initialSearchText.isEmpty()) {
                hideSuggestView()

                // show the history again
                updateHistoryVisibility()
            }

            if (suggestEnabled) {
                binding.suggest.setItemListener(10, object : SuggestItemListener {
                    override fun onSuggestItemSelected(suggestItem: SuggestItem) {
                        when (suggestItem) {
                            is SuggestItem.Base -> {
                                // A Base item with a non-blank goodsId opens the goods page
                                // directly. It moves the text to the front of the history but
                                // skips onSearch and does not finish; otherwise it is handled like
                                // a typed search.
                                val goodsId = suggestItem.goodsId
                                if (goodsId != null && !goodsId.isBlank()) {
                                    updateHistory(suggestItem.text)
                                    MarketGoodsRouter.launchActivity(
                                        this@SearchActivity,
                                        goodsId,
                                        gameId = PersistentConfig.currentGame,
                                        initGoodsInfo = null
                                    )
                                } else {
                                    binding.editText.setText(suggestItem.text)
                                    search(suggestItem.text)
                                }
                            }

                            is SuggestItem.Config -> suggestItem.entry?.launch(activity)

                            is SuggestItem.Tag -> {}
                        }
                    }
                })

                binding.suggest.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Any scroll state change moves focus to the dummy view and hides the
                    // keyboard, so the list can be browsed.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        binding.editText.clearFocus()
                        binding.editTextDummy.requestFocus()
                        binding.editTextDummy.hideKeyboard()
                    }
                })
            } else {
                hideSuggestView()
            }
            binding.scrollView.clipToOutline = true

            if (recommendEnabled) {
                // The RotateDrawable maps level 0..10000 onto fromDegrees..toDegrees, so each 500
                // ms cycle is one full turn, repeated until finishLoading ends it.
                val rotateDrawable = RotateDrawable()
                rotateDrawable.drawable = resources.getDrawableCompat(R.drawable.ic_refresh).apply {
                    DrawableCompat.setTint(this, binding.recommendRefresh.currentTextColor)
                }
                rotateDrawable.pivotX = 0.5f
                rotateDrawable.pivotY = 0.5f
                rotateDrawable.fromDegrees = 0f
                rotateDrawable.toDegrees = 360f
                val animator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000)
                animator.duration = 500L
                animator.repeatCount = ValueAnimator.INFINITE

                if (UserInfoConfigStore.allowPersonalizedRecommendation) {
                    binding.recommentSensibleText.visible()
                } else {
                    binding.recommentSensibleText.gone()
                }

                binding.recommendRefresh.setCompoundDrawablesWithIntrinsicBounds(null, null, rotateDrawable, null)

                // Called from every listener callback, so any outcome (result, show or hide) stops
                // the spinner and re-enables the button.
                fun finishLoading() {
                    binding.recommendRefresh.isEnabled = true
                    animator.end()
                }

                binding.recommendGoodsList.load(
                    PersistentConfig.currentGame,
                    recommendSource = recommendSource,
                    scene = RecommendScene.TEXT_SEARCH.value,
                    listener = object : PersonalizedRecommendView.Listener {
                        override fun onRecommendResult(messageResult: MessageResult<out BaseResponse>) {
                            finishLoading()
                        }

                        override fun onShow() {
                            binding.recommendTitle.visible()
                            binding.recommendGoodsList.visible()
                            finishLoading()
                        }

                        override fun onHide() {
                            binding.recommendTitle.gone()
                            binding.recommendGoodsList.gone()
                            finishLoading()
                        }
                    }
                )

                // The refresh button is shown only when the feature flag is on.
                if (AppFeatureFlags.isEnabled()) {
                    binding.recommendRefresh.visible()
                } else {
                    binding.recommendRefresh.gone()
                }

                binding.recommendRefresh.onClick {
                    binding.recommendGoodsList.refresh()
                    // Disabled until a listener callback runs finishLoading, so refreshes cannot
                    // overlap.
                    binding.recommendRefresh.isEnabled = false
                    animator.start()
                }
            } else {
                binding.recommendTitle.gone()
                binding.recommendGoodsList.gone()
            }

            // Runs last, so every view is already configured before the first frame is measured.
            playEnterAnimation(originalEditTextRect)
        } else {
            finish()
        }
    }

    /**
     * Built during construction but reads binding only when an action arrives, after onCreate has
     * set it. Returning true consumes the search action; other actions fall through to default
     * handling.
     */
    private val editorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(binding.editText.text.toString().normalized())
            true
        } else {
            false
        }
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // The activity finishes when the history holder reports it is unavailable; enterEditMode
        // still runs after that call.
        if (searchHistory?.isUnavailable() == true) {
            finish()
        }
        enterEditMode()
    }

    private fun hideKeyboard() {
        binding.editText.hideKeyboard()
    }

    fun hideScrollView() {
        binding.scrollView.gone()
    }

    fun hideSuggestView() {
        binding.suggest.gone()
    }

    private fun enterEditMode() {
        // The keyboard is requested twice: right away, then again with focus 200 ms later.
        binding.editText.showKeyboard()
        launchOnUIDelayed(200L) {
            binding.editText.focusAndShowKeyboard()
        }
    }

    private var lastSearchText = ""

    fun updateHistory(searchText: String) {
        // Builds a new list: searchText first (unless blank), then older entries without
        // duplicates or blanks, capped at 10. For example, [a, b, c] searched with "b" gives [b,
        // a, c]; a blank search just drops blank entries.
        val list = if (searchText.isBlank()) mutableListOf<String>() else mutableListOf(searchText)
        searchHistory!!.searchHistory.forEach { item ->
            if (item != searchText && !item.isBlank() && list.size < 10) {
                list.add(item)
            }
        }
        // The same list goes to both the holder and the tag view, so they stay in step.
        searchHistory.searchHistory = list
        binding.history.setTags(list)
    }

    fun updateHistoryVisibility() {
        // The scroll view is always shown here, but the history block appears only when it has at
        // least one tag.
        binding.scrollView.visible()
        val historyCount = binding.history.tagItemCount
        if (historyCount > 0) {
            binding.history.visible()
        } else {
            binding.history.gone()
        }
    }

    fun showSuggestions(searchText: String) {
        // Returns with nothing shown when the feature flag is off or the normalized text is empty.
        if (!AppFeatureFlags.isEnabled() || searchText.normalized().isEmpty()) {
            return
        }

        // The first block waits out the 300 ms debounce, then gathers config candidates first and
        // server suggestions after them.
        searchJobs.launchDebounced(300L, {
            val response = SearchSuggestRequest(PersistentConfig.currentGame, searchText).fetch(5000L)
            val items = mutableListOf<SuggestItem>()
            searchConfigItem?.let { item ->
                textSearchConfig?.findCandidates(item, searchText, userId)?.let { candidates ->
                    items.addAll(candidates.map { SuggestItem.Config(it.displayText, it.entry) })
                }
            }
            // On success, results are dropped when the text has moved on. On a message result,
            // only the config candidates (if any) are shown for the current text.
            when (response) {
                is OkResult<*> -> {
                    // not update once searchText is different
                    if (searchText != lastSearchText) {
                        return@launchDebounced
                    }

                    items.addAll((response.data as SearchSuggestResponse).items.toList())
                }
                is MessageResult<*> -> {
                    if (searchText != lastSearchText) {
                        return@launchDebounced
                    }
                }
            }
            // An empty combined list hides the view instead of showing an empty list.
            if (items.isNotEmpty()){
                binding.suggest.setSuggestions(items, searchText)
                binding.suggest.visible()
            } else {
                binding.suggest.gone()
            }
        }, {
            // not update once searchText is different
            if (searchText != lastSearchText) {
                return@launchDebounced
            }
            binding.suggest.gone()
        })
    }

    /**
     * Uses a one-shot pre-draw listener, so the real positions of the laid-out toolbar, edit
     * layout and cancel button are known before anything is drawn.
     */
    fun playEnterAnimation(originalEditTextRect: Rect) {
        val layout = binding.toolbar
        layout.viewTreeObserver.let { vto ->
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The captured observer may no longer be alive; in that case the listener is
                    // removed from the view's current observer.
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        layout.viewTreeObserver.removeOnPreDrawListener(this)
                    }

                    val toolbarRect = Rect()
                    val editTextRect = Rect()
                    val cancelRect = Rect()

                    binding.toolbar.fillGlobalVisibleRect(toolbarRect)
                    binding.searchEditLayout.fillGlobalVisibleRect(editTextRect)
                    binding.cancel.fillGlobalVisibleRect(cancelRect)

                    // scale the toolbar so that the edit text starts at the original edit text position
                    val scaleFactor = (originalEditTextRect.bottom + toolbarRect.bottom - editTextRect.bottom - toolbarRect.top) * 1f / binding.toolbar.height
                    // Quadratic ease-out: output 1-(1-x)², e.g. 0.5 maps to 0.75.
                    val interpolator = TimeInterpolator { input -> 1f - (1f - input) * (1f - input) }

                    binding.toolbar.pivotY = 0f
                    binding.toolbar.scaleY = scaleFactor
                    // Children are counter-scaled by 1/scaleFactor around their bottom edge so
                    // they keep their real size inside the stretched toolbar.
                    binding.searchEditLayout.pivotY = binding.searchEditLayout.height.toFloat()
                    binding.searchEditLayout.scaleY = 1 / scaleFactor
                    binding.cancel.pivotY = binding.cancel.height.toFloat()
                    binding.cancel.scaleY = 1 / scaleFactor
                    val editTextDisplacement = toolbarRect.bottom - editTextRect.bottom
                    val cancelDisplacement = toolbarRect.bottom - cancelRect.bottom
                    // With gap d to the toolbar bottom, translation d-d/scale keeps that gap after
                    // scaling. For d=20 and scale 1.6, translation is 7.5, which the parent scale
                    // turns into 12, so the bottom lands 20 above the stretched toolbar bottom.
                    binding.searchEditLayout.translationY = editTextDisplacement * 1f - editTextDisplacement * 1f / scaleFactor
                    binding.cancel.translationY = cancelDisplacement * 1f - cancelDisplacement * 1f / scaleFactor

                    // hide the clear button during the animation
                    binding.clearInput.gone()

                    // toolbar and history fade in
                    binding.toolbar.alpha = 0f
                    binding.history.alpha = 0f

                    // Two 200 ms phases: first the stretched toolbar fades in; when that ends,
                    // everything settles back to scale 1 and zero translation while history and
                    // background fade in.
                    binding.toolbar.animate().alpha(1f).setInterpolator(interpolator).setDuration(200L).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            val settleInterpolator = FastOutSlowInInterpolator()
                            binding.toolbar.animate().setListener(null).scaleY(1f).setInterpolator(settleInterpolator).setDuration(200L).setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    binding.toolbar.animate().setListener(null)
                                    binding.searchEditLayout.animate().setListener(null)
                                    binding.history.animate().setListener(null)
                                    // Setting the same text fires the watcher. That restores the
                                    // clear button hidden above and the panels, and it requests
                                    // suggestions for initial text, since lastSearchText is still
                                    // empty.
                                    binding.editText.setText(binding.editText.text.toString())
                                    enterEditMode()
                                }
                            }).start()
                            binding.searchEditLayout.animate().setListener(null).scaleY(1f).setInterpolator(settleInterpolator).translationY(0f).setDuration(200L).start()
                            binding.cancel.animate().setListener(null).scaleY(1f).setInterpolator(settleInterpolator).translationY(0f).setDuration(200L).start()
                            binding.history.animate().alpha(1f).setInterpolator(settleInterpolator).setDuration(200L).start()

                            // fade the background in from transparent
                            val animator = ValueAnimator.ofFloat(0f, 1f)
                            // Keeps only the RGB bits and adds alpha as the top byte. For example,
                            // fraction 0.5 gives alpha 127, so the color is 0x7F000000 plus the
                            // RGB.
                            val backgroundColor = getColorCompat(R.color.background) and 0xffffff
                            animator.addUpdateListener {
                                binding.background.setBackgroundColor(((it.animatedFraction * 255).toInt() shl 24) + backgroundColor)
                            }
                            animator.duration = 200L
                            animator.interpolator = settleInterpolator
                            animator.start()
                        }
                    }).start()
                    // Returning false cancels this frame, so the first frame drawn already has the
                    // stretched, transparent start state.
                    return false
                }
            })
        }
    }

    // called when a search is submitted
    private fun search(searchText: String) {
        hideKeyboard()

        val searchTextParsed = searchText.normalized()

        searchConfigItem?.let { item ->
            textSearchConfig?.let {
                if (searchTextParsed.isEmpty()) {
                    it.findHint(item, userId)?.entry?.let { entry ->
                        entry.launch(activity)
                        finish()
                    } ?: run {
                        updateHistory(searchTextParsed)
                        searchHistory?.onSearch(searchTextParsed)
                    }
                } else {
                    it.findEntry(item, searchTextParsed, userId)?.let { entry ->
                        entry.launch(activity)
                        finish()
                    } ?: run {
                        updateHistory(searchTextParsed)
                        searchHistory?.onSearch(searchTextParsed)
                    }
                }
            } ?: run {
                updateHistory(searchTextParsed)
                searchHistory?.onSearch(searchTextParsed)
            }
        } ?: run {
            updateHistory(searchTextParsed)
            searchHistory?.onSearch(searchTextParsed)
        }

        finish()
    }

    private fun showClearHistoryDialog() {
        val layoutBinding = ClearHistoryDialogBinding.inflate(LayoutInflater.from(this))
        // The width is set after show(), once the view has layout params, to three quarters of the
        // screen width.
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setView(layoutBinding.root)
                .show()
        layoutBinding.root.layoutParams.let {
            it.width = screenWidth * 3 / 4
            layoutBinding.root.layoutParams = it
        }

        layoutBinding.cancel.onClick {
            dialog.dismiss()
        }

        layoutBinding.confirm.onClick {
            // Confirming empties both the holder's list and the tag view, then hides the history
            // block.
            searchHistory!!.searchHistory = listOf()
            binding.history.setTags(listOf())
            binding.history.gone()
            dialog.dismiss()
        }
    }
}
