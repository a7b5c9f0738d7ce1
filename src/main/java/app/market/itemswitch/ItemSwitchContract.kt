/*
 * Lets a view holder state whether it can be dragged or dropped onto.
 */
package app.market.itemswitch

interface ItemSwitchContract {

    fun isSwitchable(): Boolean
}
