package apikey

import android.webkit.WebView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Reads the user's Steam Web API key from the Steam API key page shown in a WebView. When the
 * page shows no key yet, it fills the page's registration form (domain and terms) and sends it, so
 * that the reloaded page shows the new key for the next [start].
 */
object ApiKeyFetcher {

    /** The domain the key is registered for. */
    private const val DOMAIN = "localhost"

    private val results = MutableSharedFlow<String?>(extraBufferCapacity = 1)

    /**
     * Reads the key shown on the page (32 hex digits after "Key"); registers one when the page has
     * the registration form instead. Evaluates to the key, or "" when there is none yet.
     */
    private val SCRIPT = """
        (function() {
          var text = document.body ? document.body.innerText : '';
          var match = /Key:\s*([0-9A-Fa-f]{32})/.exec(text);
          if (match) { return match[1]; }
          var domain = document.querySelector('input[name="domain"]');
          var agree = document.querySelector('input[name="agreeToTerms"]');
          if (domain && agree && domain.form) {
            domain.value = '$DOMAIN';
            agree.checked = true;
            domain.form.submit();
          }
          return '';
        })();
    """.trimIndent()

    /** The keys read by [start]: a key, or null when the page showed none. */
    fun resultFlow(): Flow<String?> = results.asSharedFlow()

    /** Reads the key from the page now in [webView]; call on the main thread. */
    fun start(webView: WebView) {
        webView.evaluateJavascript(SCRIPT) { value ->
            val key = value?.trim('"')?.takeIf { it.isNotEmpty() && it != "null" }
            results.tryEmit(key)
        }
    }
}
