/*
 * Styles a TextView button for the current theme, choosing a background, a text color and a label
 * for each group of theme styles, then enabling the button and refreshing its view state. Both
 * methods read ThemeManager.current() once per call, so a button is restyled only when one of them
 * is called again.
 */
package themebutton

import android.widget.TextView
import com.netease.buff.theme.ThemeManager
import com.netease.buff.theme.ThemeStyle
import resources.ColorIds
import resources.StringIds
import resources.StyleIds
import views.applyTextColor
import util.getColor
import views.getColorStateList
import util.getString
import views.refreshViewState

object ButtonStyler {

    fun applyButtonStyle(button: TextView) {
        val currentTheme = ThemeManager.current()
        // Only Style1 uses a plain color background with a color state list for the text; every
        // other style sets a drawable background and passes null to applyTextColor.
        when (currentTheme) {
            ThemeStyle.Style1 -> {
                button.setBackgroundColor(button.getColor(ColorIds.buttonBackground))
                button.applyTextColor(button.getColorStateList(StyleIds.buttonTextColor))
                button.text = button.getString(StringIds.buttonText)
            }
            ThemeStyle.Style2, ThemeStyle.Style3 -> {
                button.setBackgroundResource(StyleIds.buttonBackground)
                button.applyTextColor(null)
                button.text = button.getString(StringIds.buttonText)
            }
            ThemeStyle.Style4, ThemeStyle.Style5 -> {
                button.setBackgroundResource(StyleIds.buttonBackgroundSecondary)
                button.applyTextColor(null)
                button.text = button.getString(StringIds.buttonText)
            }
            // These styles use a background meant for no text and set the text to null, so the
            // button shows no label.
            ThemeStyle.Style6, ThemeStyle.Style7, ThemeStyle.Style8 -> {
                button.setBackgroundResource(StyleIds.buttonBackgroundNoText)
                button.applyTextColor(null)
                button.text = null
            }
        }
        // Runs for every theme, so the button always ends enabled whatever its prior state;
        // refreshViewState comes after all other properties are set.
        button.isEnabled = true
        button.refreshViewState()
    }

    fun applyAltButtonStyle(button: TextView) {
        val currentTheme = ThemeManager.current()
        when (currentTheme) {
            ThemeStyle.Style1 -> {
                button.setBackgroundColor(button.getColor(ColorIds.altButtonBackground))
                button.applyTextColor(button.getColorStateList(StyleIds.buttonTextColor))
                button.text = button.getString(StringIds.altButtonText)
            }
            // Unlike applyButtonStyle, Style2 to Style5 leave the text untouched here, so whatever
            // label the button already had stays.
            ThemeStyle.Style2, ThemeStyle.Style3 -> {
                button.setBackgroundResource(StyleIds.altButtonBackground)
                button.applyTextColor(null)
            }
            ThemeStyle.Style4, ThemeStyle.Style5 -> {
                button.setBackgroundResource(StyleIds.altButtonBackgroundSecondary)
                button.applyTextColor(null)
            }
            ThemeStyle.Style6, ThemeStyle.Style7, ThemeStyle.Style8 -> {
                button.setBackgroundResource(StyleIds.altButtonBackgroundNoText)
                button.applyTextColor(null)
                button.text = null
            }
        }
        button.isEnabled = true
        button.refreshViewState()
    }

}
