package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.model.config.SplashConfig
import com.netease.buff.core.network.AppConfigRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import qe.AppSession
import splash.SplashSettings

/**
 * The launch screen's state: which splash image to show, its countdown, and when to go on to the
 * main screen ([startHomeEvents]).
 */
class SplashViewModel : ViewModel() {

    /** A splash image to show, with the source to load it from. */
    data class Show(val image: SplashConfig.SplashImage, val imageSource: String)

    private val homeEvents = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    private val remaining = MutableStateFlow<Long?>(null)

    private var countDownJob: Job? = null

    /** Emits once when the launch screen should go on to the main screen. */
    fun startHomeEvents(): Flow<Unit> = homeEvents

    /** The milliseconds left of the splash image's countdown. */
    fun countDown(): Flow<Long> = remaining.filterNotNull()

    /**
     * The image of the launch config to show now, or null: none configured, splash images off, or
     * none for this moment.
     */
    fun splashToShow(): Show? {
        val config = AppSession.appConfig.appDataConfig.splash ?: return null
        if (!config.enabled) return null
        val now = System.currentTimeMillis() / 1000
        val image = config.images.firstOrNull { it.isShownAt(now) } ?: return null
        return Show(image, image.url)
    }

    /** The logo shows instead of an image: go on once its animation has played. */
    fun onNoImage() {
        viewModelScope.launch {
            delay(LOGO_MILLIS)
            homeEvents.tryEmit(Unit)
        }
    }

    fun onImageShown(image: SplashConfig.SplashImage) {
        SplashSettings.lastSplashId = image.id
    }

    /** Counts [durationMillis] down, a second at a time, then goes on to the main screen. */
    fun startCountDown(durationMillis: Long) {
        countDownJob?.cancel()
        countDownJob = viewModelScope.launch {
            var left = durationMillis
            while (left > 0) {
                remaining.value = left
                val step = minOf(left, 1000L)
                delay(step)
                left -= step
            }
            homeEvents.tryEmit(Unit)
        }
    }

    /** Skip: go on at once. */
    fun onSkipClicked() {
        countDownJob?.cancel()
        homeEvents.tryEmit(Unit)
    }

    /** The image's entry opens; the main screen follows when that screen returns. */
    fun onImageClicked() {
        countDownJob?.cancel()
    }

    /** Fetches the launch config, whose splash images the next launch shows. */
    suspend fun loadSplashImages() {
        AppConfigRequest().execute()
    }

    companion object {
        /** How long the logo animation plays before the main screen (ms). */
        const val LOGO_MILLIS = 1500L
    }
}
