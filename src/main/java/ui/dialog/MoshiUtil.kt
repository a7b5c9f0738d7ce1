package ui.dialog

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.endpoints.OkResult
import app.market.request.RemarkEditRequest
import com.netease.buff.R
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.RemarkAssetInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import remark.RemarkManager

/** Dialogs that edit what the user notes on his items. */
object MoshiUtil {

    /**
     * Lets the user edit the remark of the asset [assetId] of game [appId], starting from [remark];
     * the new remark is sent to the server and, once saved, kept with [tag] in [RemarkManager]. A
     * failure shows the server's message. [context] must be a screen (a lifecycle owner).
     */
    fun showRemarkDialog(context: Context, appId: String, assetId: String, remark: String?, tag: String?) {
        val owner = context as? LifecycleOwner ?: return
        val input = EditText(context).apply {
            setText(remark.orEmpty())
            setSelection(text.length)
        }
        AlertDialog.Builder(context)
            .setTitle(R.string.remark_edit_title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val newRemark = input.text.toString().trim()
                owner.lifecycleScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        RemarkEditRequest(appId, listOf(RemarkAssetInfo(assetId, newRemark))).execute()
                    }
                    when (result) {
                        is OkResult -> RemarkManager.putRemark(assetId, newRemark, tag)
                        is MessageResult -> Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .show()
    }

    /**
     * A web page has saved the remark [remark] (tagged [remarkColor]) of the asset [assetId] of
     * the goods [goodsId] itself: the app's lists only learn of it, nothing is sent. The page's
     * call arrives on the JS bridge's thread; the lists hear of it on the main thread.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateRemark(context: Context, goodsId: String?, assetId: String, remarkColor: String?, remark: String?) {
        ContextCompat.getMainExecutor(context).execute {
            RemarkManager.putRemark(assetId, remark, remarkColor)
        }
    }
}
