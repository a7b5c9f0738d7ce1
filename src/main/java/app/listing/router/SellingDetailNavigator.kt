package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.buff.core.model.ListContainer
import com.netease.buff.market.model.SellOrder
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder
import java.io.Serializable

/**
 * Opens the screens that pick the user's sell orders to attach to a post: the picker (the user's
 * selling items, [open]) and the detail of the picked ones ([launchForResult]). Both read [Args]
 * from the "_arg" extra; the picked orders cross as JSON.
 */
object SellingDetailNavigator {

    private const val PACKAGE = "com.netease.buff.discovery.publish.tool.ui.selector"

    /**
     * [maxCount] orders may be picked. The picker picks several when [multiSelect]; the detail
     * screen passes the picker's "done" on and closes when [finishOnDone].
     */
    data class Args(
        val maxCount: Int,
        val multiSelect: Boolean = true,
        val initSelectorSellOrdersStr: String? = null,
        val finishOnDone: Boolean = false
    ) : Serializable {
        /** The picked orders this screen starts with. */
        val orders: List<SellOrder>
            get() = FormEncoder.decode(initSelectorSellOrdersStr.orEmpty(), ListContainer::class.java, false, false)
                ?.items?.mapNotNull { FormEncoder.decode(it, SellOrder::class.java, false, false) } ?: emptyList()
    }

    private fun encode(orders: List<SellOrder>): String = FormEncoder.encode(ListContainer(orders.map { FormEncoder.encode(it) }))

    private fun start(launchable: ActivityLaunchable, className: String, args: Args, requestCode: Int) {
        launchable.startLaunchableActivity(Intent().apply {
            component = ComponentName(launchable.launchableContext, "$PACKAGE.$className")
            putExtra("_arg", args)
        }, requestCode)
    }

    /** Opens the picker with [initialSelectedList] picked; [reloadSelectedList] becomes [Args.finishOnDone]. */
    fun open(launchable: ActivityLaunchable, reloadSelectedList: Boolean, maxCount: Int, initialSelectedList: List<SellOrder>, requestCode: Int) {
        start(launchable, "SelectorSellingPickerActivity", Args(maxCount, true, encode(initialSelectedList), reloadSelectedList), requestCode)
    }

    /** Opens the detail of the picked [orders]. */
    fun launchForResult(launchable: ActivityLaunchable, finishOnDone: Boolean, maxCount: Int, orders: List<SellOrder>, requestCode: Int) {
        start(launchable, "SelectorSellingDetailActivity", Args(maxCount, true, encode(orders), finishOnDone), requestCode)
    }
}
