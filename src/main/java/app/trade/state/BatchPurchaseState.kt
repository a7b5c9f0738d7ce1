/*
 * Sealed root for batch purchase states, so every implementation must sit in this package.
 */
package app.trade.state

sealed interface BatchPurchaseState : PayStateData
