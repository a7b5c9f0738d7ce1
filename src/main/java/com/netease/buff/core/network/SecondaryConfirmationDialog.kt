/*
 * Builds a confirmation dialog from a SecondaryConfirmation and sends the user's button choice to
 * a SecondaryConfirmationListener. createDialog looks up the current BuffActivity and adds the
 * title and message. It then turns the positive and negative button fields into
 * SecondaryConfirmationButtonSpec values, whose clickHandler adds that button to the builder. A
 * click goes through handleButtonClick, which picks one listener callback from the button's entry
 * or headers. The builder is returned without being shown, so the caller must display it.
 */
package com.netease.buff.core.network

import android.content.DialogInterface
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.netease.buff.core.model.jumper.Entry
import ui.dialog.DialogBuilderHelper
import util.ErrorReporter

/**
 * Utility for creating dialog based on [SecondaryConfirmation]
 *
 * SecondaryConfirmationButtonSpec is a data class to store information of a confirmation dialog
 * button: button text, follow up [Entry], extra header to append to follow up request.
 */
object SecondaryConfirmationDialog {
    /**
     * createDialog calls onCreateFailed at most once, and then returns null. Each button click
     * calls either onProceed or onRequestHeaders, never both.
     */
    interface SecondaryConfirmationListener {
        /** Indicate client can proceed without extra request headers */
        fun onProceed()

        /** Caller has to use this header to re-perform the original API request */
        fun onRequestHeaders(extraRequestHeaders: Map<String, String>)

        /** Secondary confirmation dialog can not be created */
        fun onCreateFailed()
    }

    /**
     * clickHandler takes the button text and click listener and returns the builder with that
     * button added. createDialog stores that result back into dialogBuilder.
     */
    data class SecondaryConfirmationButtonSpec(
        val buttonText: String?,
        val entry: Entry?,
        val headers: Map<String, String>?,
        val clickHandler: (String, DialogInterface.OnClickListener) -> DialogBuilderHelper.Builder
    )

    fun createDialog(
        secondaryConfirmation: SecondaryConfirmation,
        secondaryConfirmationListener: SecondaryConfirmationListener
    ): DialogBuilderHelper.Builder? {
        /**
         * Only a BuffActivity can host the dialog. Any other current activity, or none, is treated
         * the same way and ends in onCreateFailed and a null result.
         */
        val activity = ActivityTracker.currentActivity() as? BuffActivity
        if (activity == null) {
            secondaryConfirmationListener.onCreateFailed()
            CoreSingleton.trace()
            ErrorReporter.report("SecondaryConfirmation dialog create fail, no activity display")
            return null
        }
        /**
         * Each setter's returned builder is assigned back to this variable, so later steps build
         * on the latest one.
         */
        var dialogBuilder: DialogBuilderHelper.Builder = DialogBuilderHelper.builder(
            activity
        )
        val title = secondaryConfirmation.title
        /**
         * A null or blank title, such as "  ", is skipped, and no title is set.
         */
        if (title != null && !title.isBlank()) {
            dialogBuilder = dialogBuilder.setTitle(title)
        }
        val message = secondaryConfirmation.message
        if (message != null && !message.isBlank()) {
            dialogBuilder = dialogBuilder.setMessage(message)
        }

        /**
         * The positive spec is listed first, so it is added before the negative one. The lambdas
         * read dialogBuilder when they are called inside the loop, not when they are built. Each
         * one therefore extends the builder that already holds the title, the message and any
         * earlier button.
         */
        val buttonSpecs = arrayOf(
            SecondaryConfirmationButtonSpec(
                secondaryConfirmation.positiveButtonText,
                secondaryConfirmation.positiveButtonEntry,
                secondaryConfirmation.positiveButtonHeaders,
            ) { text, listener ->
                dialogBuilder.setPositiveButton(text, listener)
            },
            SecondaryConfirmationButtonSpec(
                secondaryConfirmation.negativeButtonText,
                secondaryConfirmation.negativeButtonEntry,
                secondaryConfirmation.negativeButtonHeaders,
            ) { text, listener ->
                dialogBuilder.setNegativeButton(text, listener)
            },
        )
        var hasButton = false
        buttonSpecs.forEach {
            val buttonText = it.buttonText
            // A button with null or blank text is not added at all, even if it has an entry or
            // headers.
            if (buttonText != null && !buttonText.isBlank()) {
                // The listener captures this spec, so each button dispatches with its own entry
                // and headers.
                val onClickListener =
                    DialogInterface.OnClickListener { dialog, which ->
                        handleButtonClick(
                            it,
                            activity,
                            secondaryConfirmationListener,
                            dialog,
                            which
                        )
                    }
                dialogBuilder = it.clickHandler(buttonText, onClickListener)
                hasButton = true
            }
        }
        /**
         * With at least one button, the dialog can't be cancelled, so it closes only through a
         * button and so through a listener callback. With no buttons it stays cancelable and can
         * still be dismissed.
         */
        dialogBuilder.setCancelable(!hasButton)
        return dialogBuilder
    }

    /**
     * Chooses one callback by precedence. An entry is launched in the activity and then onProceed
     * fires, and any headers are ignored. Otherwise, headers go to onRequestHeaders. With neither,
     * onProceed fires. For example, a button with both an entry and headers only launches the
     * entry.
     */
    private fun handleButtonClick(
        buttonSpec: SecondaryConfirmationButtonSpec,
        activity: BuffActivity,
        secondaryConfirmationListener: SecondaryConfirmationListener,
        di: DialogInterface,
        which: Int
    ) {
        val entry = buttonSpec.entry
        if (entry != null) {
            entry.launch(activity)
            secondaryConfirmationListener.onProceed()
        } else if (buttonSpec.headers != null) {
            secondaryConfirmationListener.onRequestHeaders(buttonSpec.headers)
        } else {
            secondaryConfirmationListener.onProceed()
        }
    }
}
