/*
 * Shows a paged list of pending bargain message templates for one mode, where each row offers pass
 * and reject buttons. A button press sends a state update request, and on success the fragment
 * dispatches a passed or rejected event. Between onPostInitialize and onDestroyView the fragment
 * listens on BargainMessageEvents: it drops a row when its template is cancelled or created, and
 * reloads when asked. Both buttons get one shared width, which is measured once and cached in the
 * companion object for every view holder.
 */
package com.netease.buff.bargain.ui.bargainMessage

import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.bargain.network.model.BargainMessageItem
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.databinding.BargainMessageItemBinding
import events.BargainMessageEvents
import kotlinx.coroutines.Job
import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import app.bargain.request.BargainMessagesRequest
import app.bargain.request.UpdateMessageStateRequest
import resources.BargainStrings
import app.endpoints.OkResult
import app.listing.router.BargainRouter
import state.BargainMessageState
import util.clicked
import util.getString
import util.launchDeferred
import util.layoutInflater
import util.lazyValue
import extensions.rounded
import util.showView
import extensions.string

class BargainMessageTemplatePendingFragment : ListFragment() {

    override val titleTextResId: Int = BargainStrings.pendingTitle

    override val emptyTextResId: Int = BargainStrings.pendingEmpty

    override val endedTextResId: Int = BargainStrings.pendingEnded

    /**
     * The safe cast followed by !! means a missing or wrongly typed "_arg" entry throws when first
     * read; newInstance is what stores it.
     */
    private val args by lazy {
        (requireArguments().getSerializable("_arg") as? BargainRouter.BargainMessageTemplateArgs)!!
    }

    /**
     * Created lazily and kept as one instance, so the object unregistered in onDestroyView is the
     * same one registered in onPostInitialize.
     */
    private val listener by lazy { object : BargainMessageEvents.MessageListener() {

        override fun onBargainMessageTemplateCancelled(id: String) {
            adapter.remove(id)
            showEmptyView()
        }

        override fun onBargainMessageTemplateCreated(id: String) {
            adapter.remove(id)
            showEmptyView()
        }

        override fun onReloadList() {
            reload()
        }

        /**
         * The empty view is shown only once the last row has been removed; alpha is forced to 1 so
         * it is fully visible whatever alpha it had before.
         */
        private fun showEmptyView() {
            if (adapter.isEmpty) {
                viewEmptyView.alpha = 1f
                viewEmptyView.showView()
            }
        }
    }}

    /**
     * The request runs through launchDeferred and is awaited on the UI. A MessageResult shows its
     * message as a toast, an OkResult runs onSuccess, and any other result is silently ignored.
     */
    fun changeBargainMessageTemplateStatus(state: String, id: String, onSuccess: () -> Unit): Job = launchOnUI {
        val result = launchDeferred { UpdateMessageStateRequest(id, state).fetch() }.await()
        if (result is MessageResult) {
            toastShort(result.message)
        } else if (result is OkResult) {
            onSuccess()
        }
    }

    override fun onDestroyView() {
        BargainMessageEvents.unregister(listener)
        super.onDestroyView()
    }

    override fun onPostInitialize() {
        super.onPostInitialize()
        BargainMessageEvents.register(listener)
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BargainMessageViewHolder {
        return BargainMessageViewHolder(BargainMessageItemBinding.inflate(parent.layoutInflater, parent, false))
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        return BargainMessagesRequest(
            args.bargainMessageMode,
            startPage,
            pageSize
        ).fetch()
    }


    inner class BargainMessageViewHolder(val binding: BargainMessageItemBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<BargainMessageItem> {

        private lateinit var data: BargainMessageItem

        /**
         * Measures each text in uppercase with the reject button's paint, adds its start and end
         * padding, and takes the largest. For example, texts of 40 and 56 px with 16 px padding on
         * each side give 88. An empty list or a non-positive maximum yields WRAP_CONTENT.
         */
        fun measureButtonWidth(buttonTexts: List<String>): Int {
            val accum = buttonTexts.map { text ->
                with(binding.rejectButton) {
                    paint.measureText(text.uppercase()).rounded() + paddingStart + paddingEnd
                }
            }

            return accum.maxOrNull()?.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        }

        init {
            // The apply binds only to the measured value, so the cache is written only after a
            // measurement. A WRAP_CONTENT result (negative) fails the >= 0 check, so the next
            // holder measures again.
            val minWidth = indexes[0].takeIf { it >= 0 } ?: measureButtonWidth(listOf(string(BargainStrings.passText), string(BargainStrings.rejectText)))
                .apply {
                    indexes[0] = this
                }

            binding.rejectButton.apply {
                clicked {
                    // The id is read at click time, so the click acts on the item currently bound.
                    // Because data is lateinit, a click before bind2 would throw.
                    val id = data.id
                    changeBargainMessageTemplateStatus(BargainMessageState.REJECTED.value, id) {
                        BargainMessageEvents.dispatchRejected(id)
                    }
                }
                text = this.getString(BargainStrings.rejectText)
                layoutParams.width = minWidth
                // Reassigning the same params object makes the view apply the changed width, which
                // mutating the field alone does not request.
                layoutParams = layoutParams
                showView()
            }

            binding.passButton.apply {
                clicked {
                    val id = data.id
                    changeBargainMessageTemplateStatus(BargainMessageState.PASSED.value, id) {
                        BargainMessageEvents.dispatchPassed(id)
                    }
                }
                text = this.getString(BargainStrings.passText)
                layoutParams.width = minWidth
                layoutParams = layoutParams
                showView()
            }
        }

        override fun bind2(dataPosition: Int, item: BargainMessageItem) {
            this.data = item
            // The item is stored so that both click handlers can read its id.
            binding.textView.text = BargainMessageItem.formatContent(item, args.historyHighestBargainPrice)
        }
    }

    companion object {

        // Width shared by both action buttons; -1 until first measured.
        private val indexes by lazyValue { intArrayOf(-1) }

        /**
         * historyHighestBargainPrice is optional and is passed on to formatContent for each row.
         */
        fun newInstance(bargainMessageMode: String, historyHighestBargainPrice: String? = null): BargainMessageTemplatePendingFragment {
            val fragment = BargainMessageTemplatePendingFragment()
            fragment.arguments = bundleOf("_arg" to BargainRouter.BargainMessageTemplateArgs(bargainMessageMode, historyHighestBargainPrice))
            return fragment
        }
    }
}
