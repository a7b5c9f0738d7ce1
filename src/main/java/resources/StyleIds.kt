package resources

import com.netease.buff.R

/**
 * Button backgrounds and text colours under the names the code reads them by, joined to the one app `R`.
 */
object StyleIds {
    const val altButtonBackground = R.drawable.alt_button_background
    const val altButtonBackgroundNoText = R.drawable.alt_button_background_no_text
    const val altButtonBackgroundSecondary = R.drawable.alt_button_background_secondary
    const val buttonBackground = R.drawable.button_background
    const val buttonBackgroundNoText = R.drawable.button_background_no_text
    const val buttonBackgroundSecondary = R.drawable.button_background_secondary
    const val buttonTextColor = R.color.button_text_color
}
