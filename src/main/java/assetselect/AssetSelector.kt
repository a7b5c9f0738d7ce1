package assetselect

/**
 * The asset picker's contract: each asset the user picks reaches the screen that lists the
 * assets through [Listener.onAssetIdSelected].
 */
object AssetSelector {
    abstract class Listener {
        abstract fun onAssetIdSelected(assetId: String)
    }
}
