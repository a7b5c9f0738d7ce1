package util

import androidx.recyclerview.widget.RecyclerView

/** Whether this holder still shows an item of its adapter (it is not detached or recycled). */
fun RecyclerView.ViewHolder.exists(): Boolean = bindingAdapterPosition != RecyclerView.NO_POSITION
