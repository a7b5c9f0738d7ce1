/*
 * Page loader for the price chart that resets the chart overlays on each load and hands the fetch
 * to the fragment, or shows a failure result when the feature flag is off.
 */
package app.pricehistory

import com.netease.buff.theme.ThemeEmptyView
import com.netease.buff.widget.view.BuffLoadingView
import android.view.View
import ui.dialog.PageLoader
import extensions.gone
import features.AppFeatureFlags

class ChartLoader(
    private val fragment: PriceHistoryFragment,
    loadingView: BuffLoadingView,
    emptyView: ThemeEmptyView,
    views: List<View>
) : PageLoader(loadingView, refreshView = null, contentViews = views, emptyView = emptyView) {

    override fun loadData() {
        fragment.binding.chartMarker.gone()
        fragment.binding.showSellingCountClickableArea.gone()
        fragment.binding.showSellingCount.gone()

        // The tab is read once here, so the launched load uses the tab that was selected when
        // loading started.
        val isBuff = fragment.buffTabSelected

        if (!isBuff) {
            fragment.binding.buffStyleFilterView.gone()
            fragment.binding.buffPriceTypeSwitcher.gone()
        }

        if (!AppFeatureFlags.isEnabled()) {
            showFailure(AppFeatureFlags.disabledResult())
            return
        }

        fragment.launchOnUI {
            fragment.loadChartData(this, isBuff)
        }
    }
}
