/*
 * Shows the list of supported banks and hands the chosen one back to the host activity.
 * performRequest fetches the whole list in one call and refills letterPositions from the response.
 * Then parseResponse or onLoadFailure passes that map to updateIndexBar, which shows or hides the
 * side index bar. The index bar is created once in onPostInitialize, after the fragment's view
 * exists. Tapping a row sets RESULT_OK with the bank's id and name on the host activity and
 * finishes it.
 */
package com.netease.buff.bank_card.ui

import com.netease.buff.databinding.BankCardSupportItemBinding
import com.netease.buff.databinding.IndexBarBinding
import extensions.dp
import extensions.hide
import util.drawableOf
import util.layoutInflater
import extensions.loadImage
import util.setThrottledClick
import extensions.show
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bankcard.request.BankCardSupportBankListRequest
import app.endpoints.OkResult
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import com.netease.buff.bank_card.model.SupportBankCard
import com.netease.buff.bank_card.network.response.BankCardSupportBankListResponse
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.widget.view.IndexBar
import com.netease.buff.R

class BankCardSupportListFragment: ListFragment() {
    companion object {
        fun create(): BankCardSupportListFragment {
            return BankCardSupportListFragment()
        }
    }

    override val titleTextResId: Int
        get() = R.string.bankCardSupportListTitle

    override val emptyTextResId: Int
        get() = R.string.bankCardSupportListEmpty

    override val endedTextResId: Int
        get() = R.string.bankCardSupportListEnded

    override val endedFilteredTextResId: Int
        get() = R.string.bankCardSupportListEndedFiltered

    override var listDividerMargins: Boolean = false

    override var hasSearchBar: Boolean = false

    override val hasToolbar: Boolean
        get() = true

    /**
     * Null until addIndexBar runs, and updateIndexBar leaves the bar alone while it is null.
     */
    var indexBar: IndexBar? = null

    /**
     * Maps an index letter to the list position to scroll to. It is cleared on every request and
     * refilled only on success.
     */
    private val letterPositions = mutableMapOf<String, Int>()

    /**
     * Must run after the view is created, because requireView throws before that. Cloning after
     * addView lets the set include the new child. applyTo then pins the bar 8dp inside the end
     * edge of listContainer, with its top and bottom tied to that container's top and bottom so it
     * is centred between them.
     */
    fun addIndexBar(): View {
        val indexBinding = IndexBarBinding.inflate(layoutInflater, null, false)
        val parent = requireView().findViewById<ConstraintLayout>(R.id.listRoot)
        parent.addView(indexBinding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val constraintSet = ConstraintSet()
        constraintSet.clone(parent)
        constraintSet.connect(indexBinding.root.id, ConstraintSet.END, R.id.listContainer, ConstraintSet.END, resources.dp(8))
        constraintSet.connect(indexBinding.root.id, ConstraintSet.BOTTOM, R.id.listContainer, ConstraintSet.BOTTOM)
        constraintSet.connect(indexBinding.root.id, ConstraintSet.TOP, R.id.listContainer, ConstraintSet.TOP)
        constraintSet.applyTo(parent)

        indexBar = indexBinding.root
        return indexBinding.root
    }

    /**
     * An empty map hides the bar. The listener keeps the map instance it is given, which here is
     * letterPositions itself, so later refills of that map reach it without a new listener.
     */
    fun updateIndexBar(lettersMap: Map<String, Int>) {
        if (lettersMap.isEmpty()) {
            indexBar?.let { it.hide() }
        } else {
            indexBar?.let { it.show() }
            indexBar?.let {
                val listener = LetterTouchListener(lettersMap, this)
                it.setOnIndexBarTouchListener(listener)
                it.setLetters(lettersMap.keys.toList())
            }
        }
    }

    /**
     * Only one row type is used, so holderContract and viewType are not read.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BankCardViewHolder {
        val binding = BankCardSupportItemBinding.inflate(parent.layoutInflater, parent, false)
        return BankCardViewHolder(binding)
    }

    override fun onLoadFailure(messageResult: MessageResult<*>): Boolean {
        // performRequest has already cleared letterPositions and did not refill it on failure, so
        // this call hides the index bar.
        updateIndexBar(letterPositions)
        return super.onLoadFailure(messageResult)
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        addIndexBar()
    }

    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        // Runs after performRequest, so the map already holds the positions from this response.
        updateIndexBar(letterPositions)
        // The whole list comes in one page.
        return (result.data as BankCardSupportBankListResponse).data.items to false
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<BankCardSupportBankListResponse> {
        // Paging arguments are ignored, because the whole list comes in one request.
        val result = BankCardSupportBankListRequest().execute()

        // Clearing first means a failed request leaves no letters from an earlier load behind.
        letterPositions.clear()
        if (result is OkResult<BankCardSupportBankListResponse>) {
            letterPositions.putAll(result.data.letterPositions())
        }
        return result
    }

    /**
     * Scrolls the list to the row stored for the touched letter.
     */
    private class LetterTouchListener constructor(
        private val letters: Map<String, Int>,
        private val fragment: BankCardSupportListFragment
    ): IndexBar.OnIndexBarTouchListener {
        override fun onTouch(letter: String, action: Int, yPos: Float) {
            // A letter missing from the map gives -1, and then nothing scrolls.
            val position = letters[letter] ?: -1

            if (position != -1) {
                val target = fragment.view!!.findViewById<RecyclerView>(R.id.list)
                target.scrollToPosition(position)
                val lm: LinearLayoutManager = target.layoutManager as LinearLayoutManager
                // Puts the row at the very top. For example, with B at 5, touching B makes row 5
                // the first visible row, whereas scrollToPosition alone may only scroll it into
                // view at an edge.
                lm.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    inner class BankCardViewHolder(val binding: BankCardSupportItemBinding): RecyclerView.ViewHolder(binding.root), PagingItemBinder<SupportBankCard> {
        override fun bind2(dataPosition: Int, item: SupportBankCard) {

            // The header shows only on rows flagged to show a group name whose name is non-empty.
            // It is hidden otherwise because holders are reused.
            if (item.showGroupName && item.groupName.isNotEmpty()) {
                binding.header.show()
                binding.header.text = item.groupName
            } else {
                binding.header.hide()
            }

            binding.bankName.text = item.bankName

            binding.bankIcon.loadImage(item.iconUrl, placeholder = binding.root.resources.drawableOf(R.drawable.bankIconPlaceholder), fitCenter = true)
            binding.bankInfoContainer.setThrottledClick {
                val intent = Intent()

                // The caller reads the choice back under these two extra keys.
                intent.putExtra("bank id", item.bankId)
                intent.putExtra("bank name", item.bankName)

                hostActivity.setResult(Activity.RESULT_OK, intent)
                hostActivity.finish()
            }
        }
    }
}
