package service

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.model.SellOrder
import com.netease.buff.widget.util.uploadToken.ImageUploadGenTokenResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import request.ImageUploadGenTokenRequest
import request.ImageUploadGenTokenRequest.UploadTokenSource
import state.UploadState
import ui.dialog.ImageUrlResolver
import java.io.File
import java.io.IOException

/**
 * What the post being written holds: its pictures, the goods and sell orders picked for it, and
 * the uploads of its local pictures (by picture id). One post is written at a time, so this is a
 * single object that the publish and modify screens share and [clear] when done.
 */
object PicUploadManager {

    /** What an upload reports to the screen that started it. */
    interface UploadListener {
        fun getUploadTokenSource(): UploadTokenSource
        fun onSuccess()
        fun onError(message: String)
        fun onCancel()
    }

    private val picsFlow = MutableStateFlow<List<PublishPicItem>>(emptyList())
    private val selectedGoodsFlow = MutableStateFlow<List<SelectedGoodsItem>>(emptyList())
    private val selectedSellOrdersFlow = MutableStateFlow<List<SellOrder>>(emptyList())
    private val allowSellOrderFlow = MutableStateFlow(true)

    val pics: StateFlow<List<PublishPicItem>> get() = picsFlow
    val selectedGoods: StateFlow<List<SelectedGoodsItem>> get() = selectedGoodsFlow
    val selectedSellOrders: StateFlow<List<SellOrder>> get() = selectedSellOrdersFlow
    val allowSellOrder: StateFlow<Boolean> get() = allowSellOrderFlow

    /** Upload states by picture id; a picture with no entry has not been sent yet. */
    val uploadStates: MutableMap<String, UploadState> = mutableMapOf()

    fun setPics(items: List<PublishPicItem>) {
        picsFlow.value = items.toList()
    }

    fun setSelectedGoods(items: List<SelectedGoodsItem>?) {
        selectedGoodsFlow.value = items.orEmpty().toList()
    }

    fun setSelectedSellOrders(items: List<SellOrder>?) {
        selectedSellOrdersFlow.value = items.orEmpty().toList()
    }

    fun setAllowSellOrder(allow: Boolean) {
        allowSellOrderFlow.value = allow
    }

    /** Drops the picture with [id] and its upload. */
    fun remove(id: String) {
        uploadStates.remove(id)
        picsFlow.value = picsFlow.value.filter { it.id != id }
    }

    /** Moves the picture at [from] to [to] (a drag in the picture list). */
    fun moveItem(from: Int, to: Int) {
        val list = picsFlow.value.toMutableList()
        if (from !in list.indices || to !in list.indices) return
        list.add(to, list.removeAt(from))
        picsFlow.value = list
    }

    /** Drops pictures that are no longer valid (a local file deleted meanwhile) and their uploads. */
    fun refresh() {
        val valid = picsFlow.value.filter { it.isValid() }
        uploadStates.keys.retainAll(valid.map { it.id }.toSet())
        picsFlow.value = valid
    }

    /** Forgets the whole post. */
    fun clear() {
        picsFlow.value = emptyList()
        selectedGoodsFlow.value = emptyList()
        selectedSellOrdersFlow.value = emptyList()
        allowSellOrderFlow.value = true
        uploadStates.clear()
    }

    /**
     * Uploads every local picture not yet sent, one after another, while [activity] lives; the
     * [listener] hears of the end: success once all are sent, else the first error.
     */
    fun startUpload(activity: FragmentActivity, listener: UploadListener) {
        activity.lifecycleScope.launch {
            try {
                for (item in picsFlow.value) {
                    if (item.itemType() != PublishPicItem.Type.LOCAL) continue
                    if (uploadStates[item.id]?.status == UploadState.UploadStatus.SUCCESS) continue
                    val message = upload(item.id, item.localFile(), listener.getUploadTokenSource())
                    if (message != null) {
                        listener.onError(message)
                        return@launch
                    }
                }
                listener.onSuccess()
            } catch (e: CancellationException) {
                listener.onCancel()
                throw e
            }
        }
    }

    /** Sends the picture with [id] again (after a failed upload). */
    fun retry(id: String, activity: FragmentActivity, listener: UploadListener) {
        val item = picsFlow.value.firstOrNull { it.id == id } ?: return
        activity.lifecycleScope.launch {
            val message = upload(item.id, item.localFile(), listener.getUploadTokenSource())
            if (message == null) listener.onSuccess() else listener.onError(message)
        }
    }

    /** Uploads [file] as the picture [id]; null when done, else the reason it failed. */
    private suspend fun upload(id: String, file: File?, source: UploadTokenSource): String? {
        if (file == null || !file.exists()) {
            uploadStates[id] = UploadState(UploadState.UploadStatus.ERROR)
            return "file not found"
        }
        uploadStates[id] = UploadState(UploadState.UploadStatus.PROCESSING)
        val token = when (val result = ImageUploadGenTokenRequest(source).execute()) {
            is MessageResult -> {
                uploadStates[id] = UploadState(UploadState.UploadStatus.ERROR)
                return result.message
            }
            is OkResult -> (result.data as ImageUploadGenTokenResponse).data.token
        }
        return try {
            val url = withContext(Dispatchers.IO) {
                ImageUrlResolver.uploadFile(token, file.inputStream()).url
            }
            uploadStates[id] = UploadState(UploadState.UploadStatus.SUCCESS, 100, 100, url)
            null
        } catch (e: IOException) {
            uploadStates[id] = UploadState(UploadState.UploadStatus.ERROR)
            e.message ?: e.toString()
        }
    }
}
