package utils

import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

/**
 * Lets the WebView darken pages that have no dark theme of their own, where the installed
 * WebView supports it; elsewhere the page keeps its own colours.
 */
fun WebView.applyDarkTheme() {
    if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
        WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, true)
    }
}
