/*
 * Receives a drag move of a list item between two adapter positions.
 */
package app.market.itemswitch

interface ItemMoveListener {
    fun onItemMove(fromPosition: Int, toPosition: Int)
}
