package com.netease.buff.store.shelf.fold

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.SellOrder
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * The listings a shelf folded into one card (one fold of identical items): the user picks some
 * of them, and the shelf gets the pick back (see [parseResult]) when the screen closes.
 */
class ShelfFoldDetailActivity : BuffActivity() {

    /**
     * What the screen shows: the fold [foldId] named [name], the listings of it picked so far
     * ([pickedIds], [pickedCount]; with none, [selected] picks them all), the seller's Steam id,
     * the number of listings of the fold, and the shelf's [filters], [searchText] and Steam account.
     */
    data class Args(
        val foldId: String,
        val name: String,
        val pickedIds: ArrayList<String>,
        val pickedCount: Int,
        val selected: Boolean,
        val sellerSteamId: String?,
        val foldCount: Int,
        val filters: HashMap<String, String>,
        val searchText: String?,
        val steamId: String?
    ) : Serializable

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
         * Opens the listings of the fold [foldId] for [requestCode]. [selectedItems], the orders
         * picked on the shelf, stay on the shelf: the pick of this fold alone comes back.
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
            val intent = Intent().apply {
                component = ComponentName(context, ShelfFoldDetailActivity::class.java)
                putExtra(ARG, Args(foldId, name, ArrayList(pickedIds), pickedCount, selected, sellerSteamId, foldCount, HashMap(filters), searchText, steamId))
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

    /** Throws on first use when the screen was opened without [Args]. */
    val args: Args by lazy {
        @Suppress("DEPRECATION")
        (intent?.getSerializableExtra(ARG) as? Args)!!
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
        setResult(RESULT_OK, Intent().putExtra(RESULT, Result(args.foldId, fragment.selectedIds())))
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }
}
