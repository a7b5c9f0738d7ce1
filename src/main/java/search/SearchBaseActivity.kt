/*
 * Drives a search screen made of an edit box, a tag list of past queries and a view pager of
 * result fragments that subclasses supply. onCreate inflates the binding and wires the bar through
 * setupSearchBar. Typing, the IME search action and history tags all lead to performSearch, which
 * stores the query at the head of the history. On the first search it builds the pager; on later
 * searches it passes the existing adapter to onPagerReady. currentSearchText and pagerInitialized
 * are shared by the text watcher, performSearch and the pager code.
 */
package search

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.netease.buff.R
import com.netease.buff.core.BaseFragment2
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.TextSearchConfig
import com.netease.buff.text_search.view.TagFlowLayout
import com.netease.buff.widget.view.TabStripeView
import config.SearchHistoryConfig
import com.netease.buff.databinding.ClearHistoryDialogBinding
import com.netease.buff.databinding.SearchBinding
import display.screenWidth
import util.colorOf
import extensions.dp
import util.ensureLaidOut
import utils.fadeIn
import utils.fadeOut
import extensions.hide
import extensions.hideKeyboard
import util.requestEditFocus
import util.setClickAction
import extensions.show
import extensions.showKeyboard
import util.sliceSafe
import util.trimText

@SuppressLint("Registered")
abstract class SearchBaseActivity : BuffActivity() {
    companion object {}

    /**
     * Stays false until the first performSearch builds the pager with setupSearchViews; after
     * that, searches reuse the adapter through onPagerReady.
     */
    private var pagerInitialized = false

    private lateinit var binding: SearchBinding

    /**
     * Stays null until setupSearchViews runs; performSearch returns early if it is still null once
     * pagerInitialized is true.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    /**
     * Read from the persisted app config on first access and kept afterwards; it may be null, and
     * every caller handles that by skipping the configured hint or entry.
     */
    private val textSearchConfig: TextSearchConfig? by lazy {
        PersistentConfig.appConfigOrDefault.appDataConfig.textSearchConfig
    }

    /**
     * Holds the trimmed text of the last search, or the initial text. The watcher compares the
     * edited text against it to decide whether to call showSearchContent.
     */
    private lateinit var currentSearchText: String

    open val pageMode: Int = 1

    open fun getInitialSearchText(): String = ""

    open fun getSearchConfigItem(): TextSearchConfig.SceneType? = null

    open fun getHistory(): List<String> = SearchHistoryConfig.history

    open fun createFragments(searchText: String): List<Fragment> = emptyList()

    /**
     * The two pageMode branches differ only in icon, padding and cancel visibility; any other
     * pageMode value skips both, so the cancel button gets no click action.
     */
    private fun setupSearchBar() {
        when (pageMode) {
            1 -> {
                binding.searchIcon.setIcon(2)
                binding.searchIcon.setPadding(0, 0, resources.dp(12), 0)
                binding.cancel.show()
                binding.cancel.setClickAction {
                    finish()
                }
            }
            0 -> {
                binding.searchIcon.setIcon(0)
                binding.searchIcon.setPadding(resources.dp(3), 0, 0, 0)
                binding.cancel.hide()
                binding.cancel.setClickAction {
                    finish()
                }
            }
        }
        // The hint is replaced only when a scene type, a loaded config and a matching hint with
        // non-null text all exist; otherwise the layout's own hint stays.
        getSearchConfigItem()?.let {
            textSearchConfig?.findHint(it, getSearchSource())?.hint?.let {
                binding.editText.hint = it
            }
        }
        // The initial text is set before the TextWatcher is added, so filling the box here does
        // not run afterTextChanged.
        currentSearchText = getInitialSearchText()
        binding.editText.setText(currentSearchText)
        binding.editText.setOnEditorActionListener(this::onEditorAction)
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    binding.clearInput.fadeIn()
                } else {
                    binding.clearInput.fadeOut()
                }

                // Only a real change from the last searched text calls showSearchContent, so
                // re-entering the same query leaves the pager state alone.
                if (s.toString().trimText() != currentSearchText) {
                    showSearchContent()
                }

                if (s.toString().trimText().isEmpty()) {
                    refreshHistory()
                } else {
                    binding.scrollView.show()
                }
            }

        })

        binding.clearInput.setClickAction {
            binding.editText.setText("")
            showKeyboardDelayed()
        }

        binding.scrollView.clipToOutline = true
        binding.history.setup(getString(R.string.search_history), true, listener = object : TagFlowLayout.Listener {
            override fun onClearClicked() {
                showClearHistoryDialog()
            }

            override fun onTagClicked(text: String) {
                binding.editText.setText(text)
                binding.editText.showKeyboard()
                performSearch(text)
            }
        })

        // This mirrors the watcher's empty-text branch, because the watcher was not running when
        // the initial text was set.
        if (getInitialSearchText().isEmpty()) {
            refreshHistory()
        } else {
            binding.scrollView.show()
        }

        showKeyboardDelayed()
    }

    fun refreshHistory() {
        // Drops blank entries and the initial text, so the query already in the box is not offered
        // again. The result is then cut to indices 0 to 10 with sliceSafe.
        val historyList = getHistory().filter { it != getInitialSearchText() && !it.isBlank() }.sliceSafe(0, 10)

        binding.history.setItems(historyList)
        // An empty list shows the scroll view and a non-empty one hides it; the clear-history
        // confirm path also shows it after emptying the tags.
        if (historyList.isEmpty()) {
            binding.scrollView.show()
        } else {
            binding.scrollView.hide()
        }
    }

    /**
     * Shows the search content container and calls notifyHidden on pager fragments. This runs only
     * after the pager has children, is laid out and has been built by a first search.
     */
    fun showSearchContent() {
        binding.searchContent.show()

        // The loop bound is the pager's child count and each index is passed to the adapter's
        // getItem, so only fragments at those positions are notified.
        if (binding.searchPager.childCount != 0 && binding.searchPager.ensureLaidOut()) {
            if (binding.searchPager.adapter != null && pagerInitialized) {
                for (i in 0 until binding.searchPager.childCount) {
                    (binding.searchPager.adapter as? FragmentPagerAdapter)
                            ?.getItem(i)
                            ?.let { fragment ->
                                (fragment as? BaseFragment2)?.notifyHidden()
                            }
                }
            }
        }
    }

    private fun showClearHistoryDialog() {
        val dialogBinding = ClearHistoryDialogBinding.inflate(LayoutInflater.from(this))
        val dialog = AlertDialog.Builder(this, R.style.DialogTheme)
                .setView(dialogBinding.root)
                .show()

        // The width is set after show(), once the root has been attached and has layout params.
        // For example, a 1080-pixel screen gives 1080 * 3 / 4 = 810.
        dialogBinding.root.updateLayoutParams<ViewGroup.LayoutParams> {
            width = screenWidth(this@SearchBaseActivity) * 3 / 4
        }

        dialogBinding.cancel.setClickAction {
            dialog.dismiss()
        }

        dialogBinding.confirm.setClickAction {
            // Clears the stored history through the overridable saveHistory and empties the
            // visible tags at the same time.
            saveHistory(listOf())
            binding.history.setItems(listOf())
            binding.scrollView.show()
            dialog.dismiss()
        }
    }

    private fun hideKeyboard() {
        binding.editText.hideKeyboard()
    }

    /**
     * Asks for the keyboard now, then requests edit focus again after a delay of 200 on the UI
     * thread.
     */
    private fun showKeyboardDelayed() {
        binding.editText.showKeyboard()
        launchOnUIDelayed(200) {
            binding.editText.requestEditFocus()
        }
    }

    /**
     * Returns true for every actionId, so the event is marked handled. Only IME_ACTION_SEARCH does
     * any work.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_SEARCH -> {
                val text = binding.editText.text.toString().trimText()
                val item = getSearchConfigItem()
                val config = textSearchConfig
                // With a scene and config, empty text launches the default hint entry and closes
                // the screen, or shows a toast if there is none. Non-empty text first looks for a
                // configured entry and falls back to performSearch only when findEntry returns
                // null.
                if (item != null && config != null) {
                    if (text.isEmpty()) {
                        val defaultEntry = config.findHint(item, getSearchSource())?.entry
                        if (defaultEntry == null) {
                            val toast = getString(R.string.search_empty_prompt)
                            toastShort(toast)
                        } else {
                            defaultEntry.launch(activity)
                            finish()
                        }
                    } else {
                        val programmableEntry = config.findEntry(item, text, getSearchSource())
                        if (programmableEntry != null) {
                            programmableEntry.launch(activity)
                            finish()
                        } else {
                            performSearch(text)
                        }
                    }
                } else {
                    if (text.isEmpty()) {
                        val toast = getString(R.string.search_empty_prompt)
                        toastShort(toast)
                    } else {
                        performSearch(text)
                    }
                }
            }
        }
        return true
    }

    private fun performSearch(text: String) {
        // Focus moves to the dummy field before the keyboard is hidden, so the real edit box does
        // not keep focus after the search.
        binding.editText.clearFocus()
        binding.editTextDummy.requestFocus()
        binding.editTextDummy.hideKeyboard()

        currentSearchText = text.trimText()
        // The new trimmed query goes first, then up to nine older non-blank entries different from
        // it. For example, history ["a", "b", " "] and query " b " give ["b", "a"].
        val historyList = mutableListOf(text.trimText())
        getHistory().forEach { history ->
            if (history != text.trimText() && !history.isBlank() && historyList.size < 10) {
                historyList.add(history)
            }
        }
        saveHistory(historyList)
        binding.history.setItems(historyList)

        // Shows the scroll view and hides the search content before the pager is built or updated.
        showScrollView()
        notifyPageShown()

        if (!pagerInitialized) {
            setupSearchViews(text)
            pagerInitialized = true
        } else {
            onPagerReady(pagerAdapter ?: return, text)
        }
    }

    /**
     * Hides the search content container and calls notifyShown on pager fragments, under the same
     * layout and initialization guards as showSearchContent.
     */
    fun notifyPageShown() {
        binding.searchContent.hide()

        if (binding.searchPager.childCount != 0 && binding.searchPager.ensureLaidOut()) {
            if (binding.searchPager.adapter != null && pagerInitialized) {
                for (i in 0 until binding.searchPager.childCount) {
                    (binding.searchPager.adapter as? FragmentPagerAdapter)
                            ?.getItem(i)
                            ?.let { fragment ->
                                (fragment as? BaseFragment2)?.notifyShown()
                            }
                }
            }
        }
    }

    fun showScrollView() {
        binding.scrollView.show()
    }

    fun getSearchTabs(): TabStripeView = binding.searchTabs

    fun getTab1(): TextView = binding.tab1

    fun getTab2(): TextView = binding.tab2

    /**
     * Builds an adapter whose fragment list comes from one createFragments call with the first
     * search's text; later searches keep these fragments. offscreenPageLimit 2 keeps two pages on
     * each side of the current one alive.
     */
    fun setupSearchViews(searchText: String) {
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager, 1) {
            private val fragments: List<Fragment> = createFragments(searchText)
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        binding.searchPager.adapter = pagerAdapter
        binding.searchPager.offscreenPageLimit = 2

        // Posting to the pager's message queue sends an idle scroll state to the tab strip after
        // the pager has been attached and laid out.
        binding.searchPager.post {
            binding.searchTabs.pageChangedListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE)
        }

        binding.searchTabs.setupWithPager(binding.searchPager, colorOf(R.color.tab_text_selected), colorOf(R.color.tab_text_normal))
        // The tab1 click is posted, so the first tab is selected only after setupWithPager has
        // finished wiring the tabs.
        binding.tab1.post {
            binding.tab1.callOnClick()
        }
        onSearchViewsReady()
    }

    open fun onSearchViewsReady() {}

    /**
     * Called on every search after the first, with the adapter built by the first search and the
     * untrimmed search text.
     */
    open fun onPagerReady(pagerAdapter: FragmentPagerAdapter, searchText: String) {

    }

    abstract fun getSearchSource(): String

    /**
     * Writes to the shared SearchHistoryConfig by default. Subclasses that override getHistory
     * should also override this, so saving and reading use the same store.
     */
    open fun saveHistory(value: List<String>) {
        SearchHistoryConfig.history = value
    }

    override val pvTitleRes: Int? get() = R.string.search_title

    /**
     * The binding must be inflated and set before setupSearchBar, because every field it touches
     * goes through binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        setupSearchBar()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // The keyboard stays down while search content is visible and is brought back with the
        // delayed focus request otherwise.
        if (binding.searchContent.visibility == View.VISIBLE) {
            hideKeyboard()
        } else {
            showKeyboardDelayed()
        }
    }

}
