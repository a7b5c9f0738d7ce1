/*
 * Binds one theme into a preview card. It sets the preview image and optional tint, the
 * background, icon colors and text colors for five bottom tabs, and the button state. Clicks on
 * the button or the whole card both call onPreviewClick with the bound theme.
 */
package theme.ui

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ThemePreviewBinding
import com.netease.buff.theme.ThemeItem
import com.netease.buff.theme.ThemeManager
import extensions.clickWithDebounce
import extensions.colorCompat
import util.getString
import theme.ThemeStrings

class ThemePreviewViewHolder(val binding: ThemePreviewBinding,
                             private val onPreviewClick: (ThemeItem) -> Unit): RecyclerView.ViewHolder(binding.root) {

  fun bind(theme: ThemeItem) {
    binding.image.setImageResource(theme.getPreviewImage())
    // Clears first, so a recycled holder drops the previous theme's tint when getTint returns
    // null.
    binding.image.clearColorFilter()
    theme.getTint()?.let {
      binding.image.setColorFilter(colorCompat(it))
    }

    val navContent = binding.bottomNav
    navContent.background.setImageResource(theme.getTabBackground())
    // The five tab items are passed in tab order: sell order, then the second to fifth.
    navContent.sellOrder.setTabColor(
      theme.getSellOrderTabItem().asThemePreviewTabItemColor(),
      theme.getSecondTabItem().asThemePreviewTabItemColor(),
      theme.getThirdTabItem().asThemePreviewTabItemColor(),
      theme.getFourthTabItem().asThemePreviewTabItemColor(),
      theme.getFifthTabItem().asThemePreviewTabItemColor()
    )
    navContent.sellOrderTabText.setTextColor(
      theme.getSellOrderTabItem().asThemePreviewNavTextColor(),
      theme.getSecondTabItem().asThemePreviewNavTextColor(),
      theme.getThirdTabItem().asThemePreviewNavTextColor(),
      theme.getFourthTabItem().asThemePreviewNavTextColor(),
      theme.getFifthTabItem().asThemePreviewNavTextColor()
    )

    binding.previewButton.clickWithDebounce {
      onPreviewClick(theme)
    }

    binding.container.clickWithDebounce {
      onPreviewClick(theme)
    }

    // Matches by ThemeItem equality. Both branches set both selection and text, so a recycled
    // holder never keeps the other theme's state.
    if (theme == ThemeManager.getCurrentTheme()) {
      binding.previewButton.isSelected = true
      binding.previewButton.text = getString(ThemeStrings.msg_theme_preview_is_ub)
    } else {
      binding.previewButton.isSelected = false
      binding.previewButton.text = getString(ThemeStrings.msg_theme_preview_ub)
    }
  }
}
