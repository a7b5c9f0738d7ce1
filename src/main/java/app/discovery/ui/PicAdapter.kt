/*
 * Holds the picture items shown in a RecyclerView grid and keeps them in step with the upload
 * queue. replaceData swaps the whole list and reports the new size through onUpdateTitle.
 * updateUploadProgress sends payload rebinds that refresh only progress. onItemMove reorders the
 * list by adjacent swaps and passes the same move to PicUploadManager so both orderings stay
 * aligned.
 */
package app.discovery.ui

import util.layoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.market.itemswitch.ItemMoveListener
import com.netease.buff.discovery.publish.tool.model.PublishPicItem
import request.ImageUploadGenTokenRequest.UploadTokenSource
import service.PicUploadManager
import com.netease.buff.databinding.ItemPicBinding
import java.io.File
import java.util.Collections

class PicAdapter(
    private val uploadTokenSource: UploadTokenSource,
    private val onUpdateTitle: (Int) -> Unit,
) : RecyclerView.Adapter<PicViewHolder>(), ItemMoveListener {
    private val items = mutableListOf<PublishPicItem>()

    /**
     * 绑定全部数据
     */
    override fun onBindViewHolder(holder: PicViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * 有 payload 时只更新上传进度
     */
    override fun onBindViewHolder(holder: PicViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; any payload, such as the string sent by
        // updateUploadProgress, only refreshes progress.
        if (payloads.isEmpty()) {
            holder.bind(items[position])
        } else {
            holder.updateProgress(items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicViewHolder {
        return PicViewHolder(
            ItemPicBinding.inflate(parent.layoutInflater),
            uploadTokenSource,
        )
    }

    /**
     * Replaces the whole list; the title callback gets the new size before the grid is redrawn.
     */
    fun replaceData(newData: List<PublishPicItem>) {
        items.clear()
        items.addAll(newData)
        onUpdateTitle(items.size)
        notifyDataSetChanged()
    }

    fun updateUploadProgress(updateFile: File) {
        // Matches by file name only, so every item whose file has that name is refreshed; items
        // with a null file never match.
        val updatePositions = items.mapIndexedNotNull { index, item ->
            if (item.file?.name == updateFile.name) index else null
        }
        updatePositions.forEach { position ->
            notifyItemChanged(position, "update upload progress")
        }
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps shift the items in between by one, e.g. moving 0 to 2 on [A,B,C] gives
        // [B,C,A], which matches what notifyItemMoved animates.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
        // PicUploadManager receives the same from/to pair so its order follows this list.
        PicUploadManager.moveItem(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object
}
