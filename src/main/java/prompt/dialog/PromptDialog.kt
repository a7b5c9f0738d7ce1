/*
 * Decides whether a configured prompt may appear now. If it may, it builds and shows it as an
 * alert dialog; if not, it runs a fallback action and may show a toast. Cooldown comes from an
 * in-memory timestamp of the last show for each id, and a quiet period after cancelling comes from
 * times stored through DialogTimeStore. With dryRun the same checks run, but nothing is shown, run
 * or recorded.
 */
package prompt.dialog

import extensions.findLaunchable
import span.LinkSpan
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.ViewTreeObserver
import android.widget.TextView
import app.userinfo.config.DialogTimeStore
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter

object PromptDialog {

    /**
     * Keyed by config id, values are SystemClock.elapsedRealtime() at the last show, shared by
     * every caller and lost when the process ends.
     */
    private var lastShownTimes = mutableMapOf<String, Long>()

    fun show(context: Context, config: PromptTextConfig?, onCancel: (() -> Unit)? = null, showTitle: Boolean = false, dryRun: Boolean = false, onConfirm: () -> Unit,
             onDismissedListener: DialogInterface.OnDismissListener? = null, launchable: ActivityLaunchable? = null, onDialogCreated: ((Dialog) -> Unit)? = null, onEntry: (() -> Unit)? = null,
             handleEntryJump: (Entry, ActivityLaunchable) -> Unit = { entry, activityLaunchable ->
                 entry.open(activityLaunchable)
             }): Boolean {
        // Resolved on each use, so context.findLaunchable() runs only when an entry is checked or
        // opened.
        val getLaunchable: () -> ActivityLaunchable = {
            launchable ?: context.findLaunchable()
        }
        // An ignoredAction that is missing or matches no ButtonType value gives null, which is
        // handled like OK.
        val type = config?.ignoredAction?.let { value -> PromptTextConfig.ButtonType.values().firstOrNull { it.value == value } }
        // onLazyOk runs in place of the dialog for a null config or during cooldown: it opens the
        // entry, cancels (a no-op without onCancel) or confirms.
        val onLazyOk: () -> Unit = when (type) {
            PromptTextConfig.ButtonType.ENTRY -> {
                {
                    config?.entry?.open(getLaunchable())
                }
            }
            PromptTextConfig.ButtonType.CANCEL -> {
                onCancel ?: {}
            }
            PromptTextConfig.ButtonType.OK, null -> onConfirm
        }
        if (config == null) {
            if (!dryRun) {
                onLazyOk()
            }
            return false
        }
        // Long.MIN_VALUE for an id never shown keeps lastShownTime + window far below the clock.
        // Example: shown at 10,000 ms with a 60 s cooldown, the prompt may show again from 70,000
        // ms.
        val lastShownTime = lastShownTimes[config.id] ?: Long.MIN_VALUE
        val window = config.coolDownSeconds * 1000
        if (lastShownTime + window <= SystemClock.elapsedRealtime() && !config.message.isBlank()) {
            // Stay silent while still inside the period that started when the user last cancelled
            val cancelTime = DialogTimeStore.getTimeOnCancel(config.id)
            val cancelWindow = config.cancelIntervalSeconds * 1000
            val now = System.currentTimeMillis()
            // Example: a cancel at T with a 3600 s interval suppresses the prompt until T +
            // 3,600,000 ms, and a stored time later than now does not suppress it. This return
            // skips both fallback and toast, even in dryRun.
            if (cancelTime <= now && now <= cancelTime + cancelWindow) {
                return false
            }

            // Returns before building anything, so a dry run leaves lastShownTimes untouched.
            if (dryRun) {
                return true
            }

            val sbMessage = SpannableString(HighlightTextFormatter.format(config.message))
            // Spans are collected first, then each URLSpan is replaced by a LinkSpan over the same
            // range and flags, built from its url and the text it covers.
            val urlSpans = sbMessage.getSpans(0, sbMessage.length, URLSpan::class.java)
            for (urlSpan in urlSpans) {
                val start = sbMessage.getSpanStart(urlSpan)
                val end = sbMessage.getSpanEnd(urlSpan)
                val flags = sbMessage.getSpanFlags(urlSpan)
                val linkText = sbMessage.substring(start until end)
                sbMessage.removeSpan(urlSpan)
                sbMessage.setSpan(LinkSpan(urlSpan.url, linkText), start, end, flags)
            }

            val builder = DialogBuilderHelper.create(context).let {
                it.setMessage(sbMessage)
            }

            if (showTitle && !config.title?.trim().isNullOrBlank()) {
                builder.setTitle(config.title)
            }

            // Decides where the entry button goes: neutral beside OK, or positive when there is no
            // OK.
            var hasOkButton = false
            if (config.buttonOK.isNotBlank()) {
                builder.setPositiveButton(config.buttonOK) { _, _ ->
                    onConfirm()
                }
                hasOkButton = true
            }

            if (config.buttonCancel.isNotBlank()) {
                // Only a positive cancelIntervalSeconds records the cancel time used by the
                // quiet-period check, and persistent configs never call onCancel.
                builder.setNegativeButton(config.buttonCancel) { _, _ ->
                    if (config.cancelIntervalSeconds > 0) {
                        DialogTimeStore.setTimeOnCancel(config.id, System.currentTimeMillis())
                    }
                    if (!config.isPersistent) {
                        onCancel?.invoke()
                    }
                }
            }

            val entry = config.entry
            if (config.buttonEntry.isNotBlank() && entry != null && entry.canOpen(getLaunchable())) {
                val entryListener = DialogInterface.OnClickListener { _, _ ->
                    handleEntryJump(entry, getLaunchable())
                    onEntry?.invoke()
                }
                if (hasOkButton) {
                    builder.setNeutralButton(config.buttonEntry, entryListener)
                } else {
                    builder.setPositiveButton(config.buttonEntry, entryListener)
                }
            }

            if (onDismissedListener != null) {
                builder.setOnDismissListener(onDismissedListener)
            }

            val dialog = builder.setCancelable(false).show().alertDialog

            // Make the links clickable. Needs to call it after show()
            dialog.window?.decorView?.let { rootView ->
                with(rootView.viewTreeObserver) {
                    addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                        // Runs once: it removes itself, through the current observer if the
                        // captured one is dead, then sets LinkMovementMethod on the message so
                        // LinkSpans respond to taps. Returning false skips this draw pass.
                        override fun onPreDraw(): Boolean {
                            if (this@with.isAlive) {
                                this@with.removeOnPreDrawListener(this)
                            } else {
                                rootView.viewTreeObserver.removeOnPreDrawListener(this)
                            }
                            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
                            return false
                        }
                    })
                }
            }

            onDialogCreated?.invoke(dialog)

            // The cooldown starts only once a dialog has actually been shown.
            lastShownTimes[config.id] = SystemClock.elapsedRealtime()
            return true
        } else if (config.toastOnCd.isNotEmpty()) {
            if (!dryRun) {
                BuffActivity.toast(context, config.toastOnCd, 1, true)
                onLazyOk()
            }
            return true
        } else {
            // With no toast text, the fallback runs silently and the method reports that nothing
            // was shown.
            if (!dryRun) {
                onLazyOk()
            }
            return false
        }
    }
}
