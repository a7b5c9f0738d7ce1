package com.netease.buff.store.shelf.fold

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.network.request.ListingPreviewRequestSellOrderInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * The listings a shelf folded into one card (one fold of identical items): the user picks some
 * of them, takes them off sale or changes their price, and the shelf gets the pick back (see
 * [parseResult]) when the screen closes.
 */
class ShelfFoldDetailActivity : BuffActivity() {

    /** The pick of the fold [foldId]: the ids of the listings picked and how many they are. */
    class Result(private val foldId: String, private val selectedIds: List<String>) : Serializable {
        fun foldId(): String = foldId
        fun selectedIds(): List<String> = selectedIds
        fun selectedCount(): Int = selectedIds.size
        /** Whether any listing of the fold is picked. */
        fun selected(): Boolean = selectedIds.isNotEmpty()
    }

    companion object {
        private const val ARG = "_arg"
        private const val RESULT = "result"

        /**
         * What the screen shows, as its view model ([ShelfFoldItemDetailViewModel.loadArgs]) reads
         * it: the fold [foldItemId] named [title] of [totalCount] listings; picked whole on the shelf
         * ([cardMode]) or by the listings [pickedIds] ([fallbackCount] of them); the
         * shelf's filters ([stringParams]), search text and Steam account ([sourceTag]).
         */
        class ShelfFoldItemDetailArgs(
            private val foldItemId: String,
            private val title: String,
            private val cardMode: Boolean,
            private val totalCount: Int,
            private val fallbackCount: Int,
            private val pickedIds: ArrayList<String>?,
            private val stringParams: HashMap<String, String>,
            private val searchKeyword: String,
            private val sourceTag: String?
        ) : Serializable {
            fun foldItemId(): String = foldItemId
            fun title(): String = title
            fun cardMode(): Boolean = cardMode
            fun totalCount(): Int = totalCount
            fun fallbackCount(): Int = fallbackCount
            fun foldedPreviewInfos(): List<ListingPreviewRequestSellOrderInfo>? = pickedIds?.map { ListingPreviewRequestSellOrderInfo(it) }
            /** The listings left out of a fold picked whole; the shelf sends none. */
            fun foldedOrderIds(): List<String>? = null
            fun stringParams(): Map<String, String> = stringParams
            fun searchKeyword(): String = searchKeyword
            fun sourceTag(): String? = sourceTag
        }

        /** The orders picked on the shelf when the screen opened (too large for the intent); the screen cancels or reprices them with its own pick. */
        internal var pageSelection: List<SellOrder> = emptyList()

        /**
         * Opens the listings of the fold [foldId] for [requestCode]: those picked before
         * ([pickedIds]; with none, [selected] tells whether the whole fold is), with the shelf's
         * [filters], [searchText], Steam account [steamId] and its other picks [selectedItems].
         */
        @Suppress("UNUSED_PARAMETER")
        fun launch(
            launchable: ActivityLaunchable,
            foldId: String,
            name: String,
            pickedIds: List<String>,
            pickedCount: Int,
            selected: Boolean,
            sellerSteamId: String?,
            foldCount: Int,
            filters: Map<String, String>,
            searchText: String?,
            selectedItems: List<SellOrder>,
            steamId: String?,
            requestCode: Int
        ) {
            val context = launchable.launchableContext
            // A fold picked whole on the shelf, without a pick of its own, opens in card mode.
            val cardMode = selected && pickedIds.isEmpty()
            val args = ShelfFoldItemDetailArgs(foldId, name, cardMode, foldCount, pickedCount,
                pickedIds.takeIf { it.isNotEmpty() }?.let { ArrayList(it) },
                HashMap(filters), searchText.orEmpty(), steamId)
            pageSelection = selectedItems
            val intent = Intent().apply {
                component = ComponentName(context, ShelfFoldDetailActivity::class.java)
                putExtra(ARG, args)
            }
            launchable.startLaunchableActivity(intent, requestCode)
        }

        /** The pick the screen handed back in [data]; null when it set none. */
        fun parseResult(data: Intent): Result? {
            @Suppress("DEPRECATION")
            return data.getSerializableExtra(RESULT) as? Result
        }
    }

    override val pvTitleRes: Int = R.string.title_shelf_fold_detail

    /** Throws on first use when the screen was opened without [ShelfFoldItemDetailArgs]. */
    val args: ShelfFoldItemDetailArgs by lazy {
        @Suppress("DEPRECATION")
        (intent?.getSerializableExtra(ARG) as? ShelfFoldItemDetailArgs)!!
    }

    private val fragment: ShelfFoldDetailFragment
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as ShelfFoldDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shelf_fold_detail)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ShelfFoldDetailFragment())
                .commit()
        }
    }

    /** The pick goes back to the shelf before the screen closes. */
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra(RESULT, Result(args.foldItemId(), fragment.selectedIds())))
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
