package report

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.market.request.ReportRequest
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import util.CoroutineLauncher

/**
 * Lets the user report content of others (a comment, a user show, a user, a sell order): a dialog lists the
 * reasons, and the chosen one is sent with [ReportRequest].
 */
object ReportHelper {

    /** What is reported; [value] is sent as the report type. */
    enum class ReportType(val value: String) {
        COMMENT("comment"),
        PREVIEW("user_show"),
        USER("user"),
        GOODS("sell_order")
    }

    /** The reasons offered, in order; the position (from 1) is sent as the report sort. */
    private val reasons = intArrayOf(
        R.string.report_reason_spam,
        R.string.report_reason_abuse,
        R.string.report_reason_fraud,
        R.string.report_reason_other
    )

    /**
     * Asks for a reason and reports item [id] of [type]. [onSuccess] runs once the server took the
     * report, [onFailure] gets the message when it did not; nothing runs when the dialog is
     * cancelled.
     */
    fun report(context: Context, type: ReportType, id: String, onSuccess: () -> Unit, onFailure: (String) -> Unit) {
        val labels = reasons.map { context.getString(it) }.toTypedArray()
        AlertDialog.Builder(context)
            .setTitle(R.string.report_title)
            .setItems(labels) { dialog, which ->
                dialog.dismiss()
                CoroutineLauncher.launch {
                    val result = ReportRequest(type.value, id, (which + 1).toString(), null).execute()
                    if (result is MessageResult<*>) onFailure(result.message) else onSuccess()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
