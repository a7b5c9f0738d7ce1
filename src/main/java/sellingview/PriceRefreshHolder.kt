package sellingview

/**
 * A row of the selling list that shows its price again when the screen selects it (see
 * `RefreshVisibleItemRunnable`, which waits until the row is laid out and visible).
 */
interface PriceRefreshHolder {
    fun refreshPrice()
}
