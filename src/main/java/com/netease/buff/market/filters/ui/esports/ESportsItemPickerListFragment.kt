/*
 * Shows a one-page picker list of esports players, tournaments or teams, picked by the group in
 * the arguments, with an optional keyword filter and an alphabet index bar for jumping.
 * performRequest fetches the whole tournament data set, clears the letter map and saves the data
 * on success. parseResponse then runs filterResponse, which builds the rows and fills
 * letterPositions, and refreshes the index bar from that map. The index bar is laid over the list
 * container in onPostInitialize. Tapping a row hands the item, group and icon view to the host
 * when it is an ESportsItemPickerActivity.
 */
package com.netease.buff.market.filters.ui.esports

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.search.model.ESportsGroup
import com.netease.buff.market.search.model.ESportsItem
import com.netease.buff.market.search.network.response.ESportsTournamentDataResponse
import com.netease.buff.widget.view.IndexBar
import app.userinfo.config.UserInfoConfig
import com.netease.buff.databinding.ESportsItemBinding
import com.netease.buff.databinding.IndexBarBinding
import extensions.appendSpan
import extensions.appendSpans
import extensions.color
import extensions.dimen
import util.dpToPx
import extensions.gone
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.visible
import extensions.withIO
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import request.ESportsTournamentDataRequest
import com.netease.buff.R
import app.endpoints.OkResult

class ESportsItemPickerListFragment: ListFragment() {

  companion object Defaults {

    private const val DEFAULT_ICON = "https://cdn.example/market/file/default-player-icon"
    /**
     * The group is stored under "g"; the search text is stored under "s" only when non-null, so a
     * null keyword reads back as null and builds the full list with letter headers.
     */
    fun newInstance(group: ESportsGroup, searchText: String? = null): ESportsItemPickerListFragment {
      return ESportsItemPickerListFragment().apply {
        arguments = Bundle().apply {
          putSerializable("g", group)
          if (searchText != null) {
            putString("s", searchText)
          }
        }
      }
    }
  }

  override val titleTextResId: Int get() = R.string.esports_item_picker_title

  override val multiPage: Boolean get() = false

  override val emptyTextResId: Int get() = R.string.esports_tournament_data_empty

  override val endedTextResId: Int get() = R.string.esports_tournament_data_ended

  override val bottomSpaceOverride: Int? get() = 0

  override val listDividerMargin: Int? get() = 0

  override val listDividerMargins: Boolean get() = false

  /**
   * Needs arguments set as newInstance sets them; requireArguments throws when there are none.
   */
  val group by lazy { requireArguments().getSerializable("g") as ESportsGroup }

  private val searchText by lazy { arguments?.getString("s") }

  private var indexBar: IndexBar? = null

  /**
   * Maps an index letter to the row position the index bar scrolls to. It is cleared by
   * performRequest, filled by filterResponse, and handed to the touch listener as the same map
   * object. Being a mutableMapOf, its keys keep first-insertion order, which is the order the bar
   * shows.
   */
  private val letterPositions: MutableMap<String, Int> = mutableMapOf()

  private fun addIndexBar(): View {
    val b = IndexBarBinding.inflate(layoutInflater, null, false)
    val indexBar = b.root
    val container = requireView().findViewById<FrameLayout>(R.id.contentContainer)

    // Over the list, centred on its end edge and 8dp inside it.
    container.addView(indexBar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL).apply {
      marginEnd = resources.dpToPx(8)
    })

    this.indexBar = indexBar
    return indexBar
  }

  /**
   * An empty map hides the bar, which covers keyword searches, tournaments and failed loads. A
   * non-empty map gets a fresh touch listener and the map keys as letters.
   */
  private fun updateIndexBar(letters: Map<String, Int>) {
    if (letters.isEmpty()) {
      indexBar?.apply(View::gone)
    } else {
      indexBar?.apply(View::visible)
      indexBar?.apply {
        setOnIndexBarTouchListener(IndexBarTouchListener(letters, this@ESportsItemPickerListFragment))
        setLetters(letters.keys.toList())
      }
    }
  }

  private class IndexBarTouchListener(
          private val letterPositions: Map<String, Int>,
          private val fragment: ESportsItemPickerListFragment
  ) : IndexBar.OnIndexBarTouchListener {

    /**
     * Letters with no entry are ignored. The view must exist when touched.
     * scrollToPositionWithOffset with offset 0 puts the target row at the top of the list, not
     * just on screen.
     */
    override fun onTouch(letter: String, action: Int, yPos: Float) {
      val position: Int = letterPositions[letter] ?: -1
      if (position != -1) {
        fragment.view!!.apply {
          val rv = this.findViewById<RecyclerView>(R.id.list)
          rv.scrollToPosition(position)
          val layoutManager = rv.layoutManager as LinearLayoutManager
          layoutManager.scrollToPositionWithOffset(position, 0)
        }
      }
    }

  }

  /**
   * Each holder takes the fragment's group, which decides how its row is drawn.
   */
  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): ItemViewHolder {
    val b = ESportsItemBinding.inflate(parent.layoutInflater, parent, false)
    return ItemViewHolder(group, b)
  }

  override fun onPostInitialize() {
    // Must run first, since addIndexBar below needs the fragment's view and the adapter must exist
    // before it is configured.
    super.onPostInitialize() // adapter!
    addIndexBar()
    adapter.scrollDelayMs = 0L
  }

  override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
    // empty search result, hide indexBar
    updateIndexBar(letterPositions)
    return super.onLoadFailure(messageResult)
  }

  override fun parseResponse(result: OkResult<*>): Pair<*, *> {
    val items = filterResponse(result.data as ESportsTournamentDataResponse)
    // before pageList load
    updateIndexBar(letterPositions)
    return items to false
  }

  /**
   * Paging arguments are ignored: every load fetches the full data set and filters it locally.
   */
  override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<ESportsTournamentDataResponse> {
    // always search local data(with whole response() indexes)
    val result = withIO {
      ESportsTournamentDataRequest().execute(300_000L)
    }
    // Cleared before parsing so letters from an earlier load cannot linger.
    letterPositions.clear()
    return when (result) {
      is MessageResult -> result
      is OkResult<ESportsTournamentDataResponse> -> {
        UserInfoConfig.saveTournamentData(result.data.data)
        result
      }
    }
  }

  /**
   * Keyword matching is case-insensitive on the name or any alias. Search results get no headers
   * and add no letters.
   */
  fun filterResponse(data: ESportsTournamentDataResponse): List<ESportsItem> {
    val tournamentData = data.data
    val keyword = searchText
    val data = mutableListOf<ESportsItem>()
    when (group) {
      ESportsGroup.PRO_PLAYER -> {
        if (keyword != null) {
          // search result
          val filtered = tournamentData.players
              .filter { it.name.contains(keyword!!, true) || it.aliases.any { it.contains(keyword!!, true) } }
              .map { it.copy(imageUrl = it.avatarUrl ?: DEFAULT_ICON) }
          data.addAll(filtered)
        } else {
          // header
          val favoritePlayer = tournamentData.followedPlayerIds.map { id ->
            tournamentData.players.firstOrNull { it.id == id }
          }.filterNotNull().map {
            it.copy(imageUrl = it.avatarUrl ?: DEFAULT_ICON, label = getString(R.string.esports_item_picker_my_follow))
          }
          data.addAll(favoritePlayer)

          // body
          val allPlayer = tournamentData.players.map {
            it.copy(imageUrl = it.avatarUrl ?: DEFAULT_ICON)
          }
          data.addAll(allPlayer)

          // letters
          var lastLetter: String? = null
          // A row gets a header when its letter differs from the row before it. A row with a null
          // letter gets a header only after a lettered row, and it never enters the map.
          data.forEachIndexed { index, p ->
            if (p.indexLetter != lastLetter) {
              p.showHeader = true
              p.indexLetter?.let {
                // A letter seen again after a different one overwrites its position with the later
                // index but keeps its first place in key order. For example, rows lettered B, A,
                // A, B, C give B→3, A→1, C→4.
                letterPositions[it] = index
              }
              lastLetter = p.indexLetter
            }
          }
        }
      }
      ESportsGroup.TOURNAMENT -> {
        if (keyword != null) {
          // search result
          val filtered = tournamentData.tournaments
              .filter { it.name.contains(keyword!!, true) || it.aliases.any { it.contains(keyword!!, true) } }
          data.addAll(filtered)
        } else {
          // Tournaments get no letter pass, so the index bar stays hidden for this group.
          data.addAll(tournamentData.tournaments)
        }
      }
      ESportsGroup.TOURNAMENT_TEAM -> {
        if (keyword != null) {
          // search result
          val filtered = tournamentData.teams
              .filter { it.name.contains(keyword!!, true) || it.aliases.any { it.contains(keyword!!, true) } }
          data.addAll(filtered)
        } else {
          data.addAll(tournamentData.teams)

          // letters
          var lastLetter: String? = null
          data.forEachIndexed { index, p ->
            if (p.indexLetter != lastLetter) {
              p.showHeader = true
              p.indexLetter?.let {
                letterPositions[it] = index
              }
              lastLetter = p.indexLetter
            }
          }
        }
      }
    }
    // Everything goes into one page.
    return data
  }

  /**
   * The click listener is set once and reads whichever item was last bound, so bind2 must run
   * before a click.
   */
  inner class ItemViewHolder(val group: ESportsGroup, val binding: ESportsItemBinding): RecyclerView.ViewHolder(binding.root), PagingItemBinder<ESportsItem> {

    init {
      binding.content.onClick {
        (binding.root.context as? ESportsItemPickerActivity)?.onItemSelected(item, group, binding.icon)
      }
    }

    private lateinit var item: ESportsItem

    /**
     * showHeader is set only by filterResponse.
     */
    override fun bind2(dataPosition: Int, item: ESportsItem) {
      this.item = item
      when (group) {
        ESportsGroup.PRO_PLAYER -> {
          if (item.showHeader) {
            binding.header.visible()
            binding.header.text = item.indexLetter
          } else {
            binding.header.gone()
          }

          binding.icon.loadImage(item.imageUrl, null)
          // Two lines: the title in the stronger font colour over the subtitle in the lighter one.
          // A null title or subtitle becomes an empty line.
          binding.name.text = SpannableStringBuilder().also {
            it.appendSpans(item.title ?: "", AbsoluteSizeSpan(dimen(R.dimen.text_m)), ForegroundColorSpan(color(R.color.font_75)))
            it.appendSpan("\n")
            it.appendSpans(item.subtitle ?: "", AbsoluteSizeSpan(dimen(R.dimen.text_m)), ForegroundColorSpan(color(R.color.font_50)))
          }
        }
        ESportsGroup.TOURNAMENT_TEAM, ESportsGroup.TOURNAMENT -> {
          if (item.showHeader) {
            binding.header.visible()
            binding.header.text = item.indexLetter
          } else {
            binding.header.gone()
          }

          // Only this branch forces the icon visible; the player branch leaves its visibility as
          // the layout sets it.
          binding.icon.visible()
          // A null imageUrl falls back to the default tournament icon, while players already got
          // DEFAULT_ICON in filterResponse.
          binding.icon.loadImage(item.imageUrl ?: "https://cdn.example/market/file/default-tournament-icon", null)
          binding.name.text = item.name
        }
      }
    }

  }
}
