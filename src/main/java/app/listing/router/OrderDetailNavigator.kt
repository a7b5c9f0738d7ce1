package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * Opens the detail screen of one bill order (bought, sold, rented in or rented out). The screen
 * shows the manual-confirmation page for orders that the seller confirms by hand, and the common
 * detail page otherwise. It reads its [Args] from the "_arg" extra.
 */
object OrderDetailNavigator {

    private const val DETAIL_ACTIVITY = "com.netease.buff.order.history.ui.OrderHistoryDetailActivity"

    /** The user's side of the order. */
    enum class Mode {
        BUY, SELL, RENT_IN, RENT_OUT
    }

    /** What the id names: the bill order itself, or the payment that may cover several orders. */
    enum class IdType {
        ID, PAY_ID
    }

    /** Which page the detail screen opens on. */
    enum class ConfirmMode {
        AUTO_DETECT, MANUAL_CONFIRM
    }

    /**
     * [id] and [idType] change to the order's own id once a payment id has been resolved to an order.
     */
    data class Args(
        var id: String,
        val appId: String,
        val mode: Mode = Mode.BUY,
        var idType: IdType = IdType.ID,
        val confirmMode: ConfirmMode = ConfirmMode.AUTO_DETECT
    ) : Serializable

    fun createIntent(
        context: Context, id: String, appId: String, mode: Mode = Mode.BUY,
        idType: IdType = IdType.ID, confirmMode: ConfirmMode = ConfirmMode.AUTO_DETECT
    ): Intent = Intent().apply {
        component = ComponentName(context, DETAIL_ACTIVITY)
        putExtra("_arg", Args(id, appId, mode, idType, confirmMode))
    }

    fun open(
        launchable: ActivityLaunchable, id: String, appId: String, mode: Mode = Mode.BUY,
        idType: IdType = IdType.ID, confirmMode: ConfirmMode = ConfirmMode.AUTO_DETECT, requestCode: Int? = null
    ) {
        launchable.startLaunchableActivity(createIntent(launchable.launchableContext, id, appId, mode, idType, confirmMode), requestCode)
    }
}
