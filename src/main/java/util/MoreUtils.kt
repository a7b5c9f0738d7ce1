package util

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.appendWithSpanList
import extensions.onClick
import extensions.toLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

/** [dp] density-independent pixels in whole pixels. */
fun Resources.pixel(dp: Int): Int = (dp * displayMetrics.density + 0.5f).toInt()

/** Takes the view out of its parent, if it has one. */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Runs [script] in the page, ignoring its result. */
fun WebView.evaluateJavascript(script: String) = evaluateJavascript(script, null)

/** The context as something that can start activities. */
fun Context.asActivityLaunchable(): ActivityLaunchable = toLaunchable()

/** Sends [value] to [channel] without suspending; false when it is full or closed. */
fun <E> send(channel: SendChannel<E>, value: E): Boolean = channel.trySend(value).isSuccess

/** Appends [text] (nothing when null) with each of [spans] over it; returns this builder. */
fun android.text.SpannableStringBuilder.appendSpannable(text: CharSequence?, vararg spans: Any?): android.text.SpannableStringBuilder =
    appendWithSpanList(text, spans.asList())

/** Runs [action] on a click, ignoring quick repeats. */
fun View.disableClickWithThreshold(action: () -> Unit) = onClick(true, action)

/** Starts [block] on the main thread in a child of this scope whose failure does not cancel the scope. */
fun CoroutineScope.launchSupervised(block: suspend CoroutineScope.() -> Unit): Job =
    SupervisorJob(coroutineContext[Job]).let { job -> launch(job + Dispatchers.Main, block = block).also { job.complete() } }

/** The amount in cents (hundredths), rounded. */
fun Double.toCent(): Long = (this * 100).roundToLong()

/** The number in the string; null, blank or unparsable text counts as 0. */
fun String?.toDoubleSafely(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0

/** The inflater of the view's context. */
val View.layoutInflater2: LayoutInflater
    get() = LayoutInflater.from(context)
