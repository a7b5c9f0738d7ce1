/*
 * Keeps the picked files in one list and changes it only through add and remove, each of which
 * tells the RecyclerView and then reports the new count. Each cell is an ImageView built in code,
 * 72dp square with an 8dp end margin.
 */
package feedback

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import extensions.loadImage
import util.dpToPx
import java.io.File

/**
 * The images picked for a feedback, in a row; a tap on one takes it out. [onCountChanged] gets the
 * number of images after each change.
 */
class ImageAdapter(private val onCountChanged: (Int) -> Unit) : RecyclerView.Adapter<ImageAdapter.Holder>() {

    private val items = mutableListOf<File>()

    /** The picked images, in order. */
    fun files(): List<File> = items.toList()

    fun add(file: File) {
        items += file
        // The new file is last; e.g. a third file is inserted at position 2.
        notifyItemInserted(items.size - 1)
        onCountChanged(items.size)
    }

    private fun remove(position: Int) {
        // Ignores a tap whose holder has no current position, such as NO_POSITION (-1) while its
        // removal animates.
        if (position !in items.indices) return
        items.removeAt(position)
        notifyItemRemoved(position)
        onCountChanged(items.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = parent.resources.dpToPx(72)
        val view = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = parent.resources.dpToPx(8) }
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Reads the holder's position at tap time, because earlier removals shift it.
        return Holder(view).also { holder -> view.setOnClickListener { remove(holder.bindingAdapterPosition) } }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.imageView.loadImage(items[position].absolutePath)
    }

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
