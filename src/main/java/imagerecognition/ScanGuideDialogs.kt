/*
 * Shows a two-step QR scan guide as two non-cancelable dialogs, and skips it entirely once the
 * user picks ignore. showGuideIfNeeded builds the first dialog and then the second, keeping each
 * in an object field so later clicks and dismissGuide can reach it. The first dialog's OK
 * dismisses the second and closes itself. The second dialog's buttons close it and call
 * onDismissed, and its ignore button also sets QrcodeSettings.qrcodeScanGuideIgnored.
 */
package imagerecognition

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.netease.buff.databinding.ScanGuideDialogBinding
import res.Strings
import app.qrcode.settings.QrcodeSettings
import ui.dialog.DialogBuilderHelper
import extensions.hide
import extensions.loadImage
import extensions.setClickListener

object ScanGuideDialogs {

    /**
     * Overwritten on each showFirstGuide call; dismissGuide acts on whichever dialog it last held.
     */
    private var firstGuideDialog: DialogBuilderHelper.Dialog? = null

    /**
     * Read at click time by the first dialog's OK handler, so it sees the dialog stored by the
     * showSecondGuide call that follows.
     */
    private var secondGuideDialog: DialogBuilderHelper.Dialog? = null

    @SuppressLint("InflateParams")
    fun showFirstGuide(context: Context) {

        val guideBodyBinding =
            ScanGuideDialogBinding.inflate(LayoutInflater.from(context), null, false)

        guideBodyBinding.guideImageView.loadImage(
            url = "https://files.example/market/file/642683e4cd02266052993a4dZfg3CL6M04",
            crossFade = false,
            scaleType = ImageView.ScaleType.FIT_XY
        )

        guideBodyBinding.guideImageView.setPadding(0, 0, 0, 0)
        guideBodyBinding.titleView.text = context.getString(Strings.guide_first_title)

        // Only the second step offers ignore.
        guideBodyBinding.ignoreButton.hide()
        guideBodyBinding.okButton.text = context.getString(Strings.guide_first_ok)

        guideBodyBinding.guideImageView.setAspectRatio(0.91549295f)

        val dialog =
            DialogBuilderHelper
                .create(context)
                .setView(guideBodyBinding.root)
                .setCancelable(false)
                .build()
        guideBodyBinding.okButton.setClickListener {
            // This path calls dismiss on the second dialog rather than going through its button
            // handlers, so onDismissed is not invoked here.
            secondGuideDialog?.dismiss()
            dialog.close()
        }
        firstGuideDialog = dialog
    }

    @SuppressLint("InflateParams")
    fun showSecondGuide(context: Context, onDismissed: () -> Unit) {

        val guideBodyBinding =
            ScanGuideDialogBinding.inflate(LayoutInflater.from(context), null, false)

        val dialog =
            DialogBuilderHelper
                .create(context)
                .setView(guideBodyBinding.root)
                .setCancelable(false)
                .build()

        guideBodyBinding.guideImageView.setAspectRatio(0.91549295f)

        guideBodyBinding.guideImageView.loadImage(
            url = "https://files.example/market/file/64268397cd0226a3d56535e1v0tJgz9b04",
            crossFade = false,
            scaleType = ImageView.ScaleType.FIT_XY
        )

        guideBodyBinding.guideImageView.setPadding(0, 0, 0, 0)
        guideBodyBinding.titleView.text = context.getString(Strings.guide_second_title)

        // Shown explicitly rather than relying on the layout's default visibility.
        guideBodyBinding.ignoreButton.visibility = View.VISIBLE

        guideBodyBinding.ignoreButton.setClickListener {
            // With this set, later showGuideIfNeeded and dismissGuide calls skip the dialogs and
            // call onDismissed at once.
            QrcodeSettings.qrcodeScanGuideIgnored = true
            dialog.close()
            onDismissed()
        }

        guideBodyBinding.okButton.text = context.getString(Strings.guide_second_ok)
        guideBodyBinding.okButton.setClickListener {
            dialog.close()
            onDismissed()
        }

        secondGuideDialog = dialog
    }

    fun showGuideIfNeeded(context: Context, onDismissed: () -> Unit) {

        // When ignored, onDismissed runs synchronously and no dialog is built.
        if (QrcodeSettings.qrcodeScanGuideIgnored) {
            onDismissed()
        } else {
            showFirstGuide(context)
            showSecondGuide(context = context, onDismissed = onDismissed)
        }
    }

    fun dismissGuide(onDismissed: () -> Unit) {
        if (QrcodeSettings.qrcodeScanGuideIgnored) {
            onDismissed()
        } else {
            // Only the first dialog is dismissed, and onDismissed is not called on this branch.
            firstGuideDialog?.dismiss()
        }
    }
}
