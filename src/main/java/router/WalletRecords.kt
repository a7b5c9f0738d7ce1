package router

import app.listing.router.WalletLogRouter
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * The way to the wallet's money records.
 */
object WalletRecords {

    /** Which records to show. */
    class HistoryArgs(val type: Type) : Serializable {
        enum class Type {
            RECHARGE_LOG,
            REFUND_RECORD,
        }
    }

    /** The arguments a wallet-records screen is started with under "_arg". */
    class WalletRecordArg(val type: HistoryArgs.Type? = null) : Serializable

    /** Opens the records of [type]; the wallet log lists them all. */
    @Suppress("UNUSED_PARAMETER")
    fun open(launchable: ActivityLaunchable, type: HistoryArgs.Type) {
        WalletLogRouter.launchWalletLog(launchable)
    }
}
