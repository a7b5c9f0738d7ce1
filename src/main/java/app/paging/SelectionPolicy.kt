package app.paging

/**
 * Provide selection state and policy for a [RecyclerView.ViewHolder].
 */
interface SelectionPolicy {

    fun isSelectionMode(): Boolean

    fun isSelected(dataPosition: Int): Boolean

    fun setSelected(dataPosition: Int, checked: Boolean)

    /**
     * Defaults to true, so every item can be selected unless this is overridden.
     */
    fun isItemSelectable(dataPosition: Int): Boolean = true

}
