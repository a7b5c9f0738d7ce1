/*
 * Runs a screen where the user writes new feedback, replies to an existing feedback thread, or
 * files a dispute about an order, optionally attaching images. onStart does its setup once and
 * branches on the mode read from the serialized arguments. In compose mode it fetches an
 * announcement and possibly an order, reply mode shows only the text and image inputs, and dispute
 * mode goes through populateDisputeComposeReply. A picked image returns through onActivityResult
 * into updateImage. In compose and reply modes that image is uploaded through getImageUrl before
 * sendFeedback or sendReply, while dispute mode collects up to six images in an ImageAdapter for
 * viewModel.submitDispute. The draft text and email are saved to FeedbackConfig in onPause and
 * restored in onStart.
 */
package com.netease.buff.feedback.ui.activity.newVersion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.AppFlavor
import order.OrderType
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.model.jumper.FeedbackComposeParams
import com.netease.buff.core.model.jumper.FeedbackReplyParams
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.BillOrderByIdsResponse
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.databinding.FeedbackComposeBinding
import feedback.FeedbackViewModel
import feedback.ImageAdapter
import ui.dialog.DelayHelper
import util.Logger
import ui.dialog.HighlightTextFormatter
import helper.Uploader
import app.endpoints.OkResult as HttpResult
import app.userinfo.config.FeedbackConfig
import com.netease.buff.R
import router.FeedbackRouter
import extensions.color
import extensions.colorCompat
import util.copyToFile
import util.dimenPx
import extensions.exhaustive
import extensions.hide
import extensions.launchOnMain
import extensions.loadImage
import extensions.onClick
import util.runOnIo
import extensions.shake
import extensions.show
import util.toColorString
import util.truncateWithEllipsis
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class FeedbackComposeAndReplyFragment : BuffFragment() {
    /**
     * Holds the view binding only between onCreateView and onDestroyView; the non-null getter
     * below throws outside that window.
     */
    private var _binding: FeedbackComposeBinding? = null
    private val binding: FeedbackComposeBinding
        get() = _binding!!
    /**
     * Set after a successful submit, so onPause stores an empty draft instead of the text that was
     * just sent.
     */
    private var isDataReadyFlag = false
    /**
     * The container becomes visible through updateContainerVisibility only when both this flag and
     * dataReady are true. This one is set when the header (announcement or dispute titles) is
     * done.
     */
    private var headerReady = false
    /**
     * Set once the related-record data is settled, either locally from compose params or after the
     * bill order request succeeds.
     */
    private var dataReady = false
    /**
     * Makes the onStart setup run only once, so returning from the image picker does not
     * re-register handlers, refetch data or overwrite the typed text with the saved draft.
     */
    private var started = false
    /**
     * The single attached image in compose and reply modes. It is cleared when a new pick starts
     * and after a successful send.
     */
    private var pendingImageFile: File? = null

    /**
     * Reads the value that newInstance stores under "_arg"; the `!!` throws if it is missing or of
     * another type.
     */
    private val args: FeedbackRouter.Args by lazy { (arguments?.getSerializable("_arg") as? FeedbackRouter.Args)!! }
    /**
     * A null mode falls back to COMPOSE.
     */
    private val composeMode: FeedbackRouter.Mode by lazy { args.mode ?: FeedbackRouter.Mode.COMPOSE }
    private val composeParams: FeedbackComposeParams? by lazy { args.composeParams }
    private val replyParams: FeedbackReplyParams? by lazy { args.replyParams }
    private val disputeInfo: FeedbackRouter.DisputeInfo? by lazy { args.disputeInfo }
    private val disputeId: String? by lazy { disputeInfo?.id }

    private val viewModel: FeedbackViewModel by activityViewModels()

    private val dataSource get() = viewModel.dataSource

    /**
     * Maps each local file to its uploaded URL, so a retry after a failed send reuses the URL
     * instead of uploading the same file again.
     */
    private val uploadedUrlCache = mutableMapOf<File, String>()

    companion object {
        // Stores the args under "_arg", the key the lazy args property reads back.
        fun newInstance(args: FeedbackRouter.Args): BuffFragment {
            return FeedbackComposeAndReplyFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("_arg", args)
                }
            }
        }
    }

    /**
     * Header titles are set locally here, so headerReady is set at once. The record section then
     * has three paths: use the item from compose params, fetch the disputed bill order, or show
     * whatever compose params exist.
     */
    private fun populateDisputeComposeReply() {
        headerReady = true
        binding.toolbar.setTitle(getString(R.string.feedback_dispute_title))
        binding.description.setHint(R.string.feedback_dispute_hint)
        binding.descriptionLabel.text = getString(R.string.feedback_dispute_label)

        val inComposeParams = composeParams

        // With an item already supplied there is no network call, so the container can be shown
        // straight away.
        if (inComposeParams?.item != null) {
            dataReady = true
            updateContainerVisibility()

            populateCompose(inComposeParams)
        } else if (disputeInfo != null) {
            // getBillOrderInfo sets dataReady and hides the loading view itself once the order
            // arrives.
            launchOnUI {
                binding.loadingView.showLoading()
                // The retry listener launches from the fragment, so a retry does not depend on
                // this coroutine's lifetime.
                binding.loadingView.setOnRetryListener {
                    launchOnUI {
                        getBillOrderInfo(disputeInfo!!.id, disputeInfo!!.type)
                    }
                }
                getBillOrderInfo(disputeInfo!!.id, disputeInfo!!.type)
            }
        } else {
            dataReady = true
            updateContainerVisibility()

            populateCompose(inComposeParams)
        }

        binding.selectImageTip.show()
        // Six is the same limit checked in canAddImage, the ImageAdapter callback and the take(6)
        // on submit.
        binding.selectImageTip.text = getString(R.string.feedback_select_image_tip, "6")
        binding.submit.onClick {
            val files = imageAdapter?.files()
            // Without a dispute id the tap is ignored before any validation or feedback to the
            // user.
            val originId = disputeId ?: return@onClick

            if (description().isEmpty()) {
                binding.description.shake(dimenPx(R.dimen.shake_distance))
                toastLong(getString(R.string.feedback_dispute_hint))
                return@onClick
            }

            // On success the button shows done and the draft is marked sent; on failure the button
            // is reset so the user can tap again.
            binding.submit.startLoading()
            viewModel.submitDispute(
                imageFiles = files?.take(6),
                originId = originId,
                gameId = CoreSettings.currentGame(),
                feedbackText = description(),
                onSuccess = {
                    binding.submit.done()
                    isDataReadyFlag = true
                },
                onFailure = { message ->
                    toastLong(message)
                    binding.submit.reset()
                }
            )
        }
    }

    /**
     * Trimmed, so input that is only whitespace counts as empty for every validation that calls
     * this.
     */
    private fun description(): String {
        return binding.description.text.toString().trim()
    }

    /**
     * Validates the text here. Image upload and sending are left to uploadContent, which reports
     * back through the same submit button.
     */
    private fun submitReply() {
        if (description().isEmpty()) {
            binding.description.shake(dimenPx(R.dimen.shake_distance))
            toastLong(getString(R.string.feedback_description_empty))
            return
        }
        binding.submit.startLoading()
        uploadContent(description(), binding.submit)
    }

    /**
     * Validation order is email first, then description. Only after both pass does the button
     * start loading and the optional image upload and send run.
     */
    private fun submit() = launchOnUI {
        val shakeDistance = dimenPx(R.dimen.shake_distance)
        val email = binding.email.text.toString().trim()
        if (email.isNotEmpty() && !Regex("^[\\w-]+[\\w._-]*@[\\w-]+(\\.[\\w-]+)+$").matches(email)) {
            toastLong(getString(R.string.feedback_email_invalid))
            binding.email.shake(shakeDistance)
            binding.email.requestFocus()
            return@launchOnUI
        }
        if (description().isBlank()) {
            toastLong(getString(R.string.feedback_description_empty))
            binding.description.shake(shakeDistance)
            binding.description.requestFocus()
            return@launchOnUI
        }
        binding.submit.startLoading()
        // If there is an attached image and its upload fails, getImageUrl has already shown a
        // toast and reset the button, so the coroutine stops here without sending anything.
        val imageUrl = pendingImageFile?.let { getImageUrl(it) ?: return@launchOnUI }

        // Started before the request and awaited after it, so the loading state lasts at least the
        // helper's minimum even when the response is fast.
        val minDelay = DelayHelper.MinDelay()
        val result = runOnIo { dataSource.sendFeedback(composeParams, description(), email, imageUrl) }
        minDelay.await()
        when (result) {
            is MessageResult -> {
                toastLong(result.message)
                binding.submit.reset()
            }
            is HttpResult -> {
                binding.submit.done()
                isDataReadyFlag = true
                buffActivity.toastLong(getString(R.string.feedback_submit_success), false)
                // Waits 2000 ms so the success toast and done state are seen before the activity
                // closes with RESULT_OK and page=feedback for the caller.
                DelayHelper.delay(2000L)
                val intent = Intent()
                intent.putExtra("page", "feedback")
                buffActivity.setResult(Activity.RESULT_OK, intent)
                buffActivity.finish()
                // Hides the soft keyboard for the activity's window as it finishes.
                val imm = buffActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(buffActivity.window.decorView.windowToken, 0)
                pendingImageFile = null
            }
        }
    }

    /**
     * Created lazily by showPendingImage, so it stays null outside dispute mode and until the
     * first dispute image is added.
     */
    private var imageAdapter: ImageAdapter? = null

    /**
     * True only for DISPUTE_REPLY; the when covers all three modes with no else.
     */
    private val isDisputeCompose: Boolean
        get() = when (composeMode) {
            FeedbackRouter.Mode.COMPOSE -> false
            FeedbackRouter.Mode.REPLY -> false
            FeedbackRouter.Mode.DISPUTE_REPLY -> true
        }

    /**
     * Outside dispute mode a new pick replaces the single image, so adding is always allowed. In
     * dispute mode a null adapter counts as 0: with 5 images this returns true, with 6 it returns
     * false.
     */
    private fun canAddImage(): Boolean {
        if (!isDisputeCompose) {
            return true
        }
        val count = imageAdapter?.itemCount

        return (count ?: 0) < 6
    }

    private fun showPendingImage(file: File) {
        if (imageAdapter == null) {
            // The value passed to the callback is compared with the same limit of 6. At 6 or more
            // the add button is hidden, and below that it is shown again.
            imageAdapter = ImageAdapter {
                if (it >= 6) {
                    binding.addPhoto.hide()
                } else {
                    binding.addPhoto.show()
                }
            }
            binding.imageList.adapter = imageAdapter
            binding.imageList.layoutManager = LinearLayoutManager(buffActivity, LinearLayoutManager.HORIZONTAL, false)
        }
        imageAdapter?.let {
            it.add(file)
            // Scrolls to the newly appended image at the end of the horizontal list.
            binding.imageList.smoothScrollToPosition(it.itemCount - 1)
        }
    }

    /**
     * Returns null for a null file and the cached URL for a file already uploaded. Otherwise it
     * gets an upload token, uploads the file and caches the URL. Every failure path shows a toast
     * and resets the submit button before returning null, which callers treat as a signal to stop.
     */
    private suspend fun getImageUrl(imageFileToUpload: File?): String? {
        // Reads the binding once, so the later steps and the progress callback all use this
        // instance.
        val binding = binding

        if (imageFileToUpload == null) {
            return null
        }
        val cached = uploadedUrlCache[imageFileToUpload]
        if (cached != null) {
            return cached
        }
        val token = when (val result = runOnIo { dataSource.genUploadToken() }) {
            is MessageResult -> {
                toastLong(result.message)
                binding.submit.reset()
                return null
            }
            is HttpResult -> {
                result.data.data.token
            }
        }
        binding.progressBar.show()
        binding.progressBar.progress = 0
        // The bar's range is the file's byte count, read by loading the whole file. Each progress
        // value reported by the upload is cast to Int and set directly.
        binding.progressBar.max = imageFileToUpload.readBytes().size
        val uploaded = try {
            val inputStream = FileInputStream(imageFileToUpload)
            Uploader.upload(token, inputStream, onProgress = { progress ->
                binding.progressBar.progress = progress.toInt()
            })
        } catch (e: IOException) {
            toastLong(e.message ?: "Unknown error")
            binding.submit.reset()
            binding.progressBar.hide()
            return null
        }
        binding.progressBar.hide()
        val url = uploaded.url
        uploadedUrlCache[imageFileToUpload] = url
        return url
    }

    /**
     * The previous pending image is cleared first, so a failed copy leaves nothing attached. The
     * picked content is copied into a local file named after the URI's last path segment.
     */
    private fun updateImage(uri: Uri) = launchOnUI {
        pendingImageFile = null
        val binding = binding
        // In dispute mode the add button keeps its icon, because images appear in the list rather
        // than on the button.
        if (!isDisputeCompose) {
            binding.addPhoto.setImageResource(R.drawable.ic_add_gray_normal_larger_16dp_png_filled)
        }
        val resolver = buffActivity.contentResolver

        val copied = resolver.copyToFile(uri, nameProvider = { uri.lastPathSegment })

        if (copied == null) {
            binding.addPhoto.setImageResource(R.drawable.ic_add_gray_normal_larger_error_16dp_png_filled)
            toastLong(getString(R.string.feedback_image_failed))
            return@launchOnUI
        }

        // Compose and reply show the copy as a preview on the add button and keep it as the one
        // pending file. Dispute mode appends it to the image list instead.
        when (composeMode) {
            FeedbackRouter.Mode.COMPOSE, FeedbackRouter.Mode.REPLY -> {
                binding.addPhoto.loadImage(copied.absolutePath)
                pendingImageFile = copied
            }
            FeedbackRouter.Mode.DISPUTE_REPLY -> {
                showPendingImage(copied)
            }
        }
    }

    /**
     * Null params leave the section untouched. Otherwise it fills the feedback path line and the
     * related-record block from the params.
     */
    private fun populateCompose(cs: FeedbackComposeParams?) {
        val binding = binding
        if (cs == null) {
            return
        }
        // title
        val path = cs.path
        // A path whose text is blank hides the group just like a missing path.
        if (path != null && !path.text.isBlank()) {
            binding.feedBackContentGroup.show()
            binding.feedBackContent.text = cs.path!!.text
        } else {
            binding.feedBackContentGroup.hide()
        }
        // info
        val info = cs.item
        if (info == null) {
            binding.relatedRecordGroup.hide()
        } else {
            binding.relatedRecordGroup.show()
            // date
            val createdAt = info.createdAt
            if (createdAt == null) {
                binding.relatedRecordTime.hide()
            } else {
                binding.relatedRecordTime.show()
                // createdAt is in seconds and is multiplied by 1000 for milliseconds, so 1 becomes
                // 1000.
                binding.relatedRecordTime.text = HighlightTextFormatter.format(1000L * createdAt.toLong(), false, true, false)
            }
            // goods
            val goodsView = binding.relatedRecordGoods
            if (info.iconUrl.isNullOrBlank()) {
                goodsView.setIconVisible(false)
            } else {
                goodsView.setIconVisible(true)
                goodsView.loadIcon(info.iconUrl, CoreSettings.currentGame())
            }
            if (info.name.isNullOrBlank()) {
                goodsView.setNameVisible(false)
            } else {
                goodsView.setNameVisible(true)
                goodsView.setName(info.name!!)
            }
            goodsView.setPrice(info.price)
            // Priority order: dispute mode always uses the dispute color; then a non-blank server
            // color string, which Color.parseColor throws on if it cannot parse; otherwise the
            // default text color.
            val subtitleColor = when {
                composeMode == FeedbackRouter.Mode.DISPUTE_REPLY -> colorCompat(R.color.dispute_subtitle)
                !info.subtitleColor.isNullOrBlank() -> Color.parseColor(info.subtitleColor!!)
                else -> goodsView.color(R.color.text_default)
            }
            // A null subtitle becomes an empty string and is truncated to 12 characters with an
            // ellipsis.
            goodsView.setSubtitle((info.subtitle ?: "").truncateWithEllipsis(12), subtitleColor, maxLines = 1)
            // hide if empty
            if (info.subtitle.isNullOrBlank() && info.price.isNullOrBlank() && info.name.isNullOrBlank() && info.iconUrl.isNullOrBlank() && info.createdAt == null) {
                binding.relatedRecordGroup.hide()
            }
        }
    }

    /**
     * On success it marks the header ready and shows the help-center note only when the
     * announcement text is not blank. On failure the loading view shows the message and
     * headerReady stays false, so the container stays hidden.
     */
    private suspend fun checkAnnouncement() = launchOnUI {
        when (val result = runOnIo { dataSource.fetchAnnouncement() }) {
            is HttpResult -> {
                val announcement = result.data.data

                headerReady = true

                updateContainerVisibility()

                if (announcement.text.isNullOrBlank()) {
                    binding.helpCenter.hide()
                } else {
                    binding.helpCenter.show()
                    val config = NoteTextConfig(
                        content = announcement.text,
                        textColor = colorCompat(R.color.text_default).toColorString(),
                        url = announcement.url
                    )
                    NoteTextConfig.bind(config, binding.helpCenter)
                }
            }
            is MessageResult -> {
                binding.loadingView.setFailed(result.message)
            }
        }
    }

    /**
     * A successful response sets dataReady even when there are no items. With an empty list,
     * though, neither the loading view nor the container is changed here.
     */
    private suspend fun getBillOrderInfo(billOrderId: String, type: OrderType) = launchOnUI {
        val result = runOnIo { dataSource.fetchBillOrderInfo(billOrderId, type) }
        val binding = binding
        when (result) {
            is HttpResult -> {
                dataReady = true
                // The response data is cast to BillOrderByIdsResponse; a different type would
                // throw ClassCastException.
                val billOrder = (result.data as BillOrderByIdsResponse).data

                if (billOrder.items.isNotEmpty()) {
                    binding.loadingView.hideLoading()

                    updateContainerVisibility()

                    // Only the first returned order is displayed.
                    val order = billOrder.items[0]

                    binding.relatedRecordGroup.show()

                    binding.relatedRecordTime.show()
                    // Converts creation time in seconds to milliseconds for the formatter.
                    binding.relatedRecordTime.text = HighlightTextFormatter.format(order.creationTimeSeconds * 1000L, false, true, false)

                    val goodsView = binding.relatedRecordGoods
                    if (order.goods?.iconUrl != null) {
                        goodsView.setIconVisible(true)
                        goodsView.loadIcon(order.goods?.iconUrl, order.game)
                    } else {
                        goodsView.setIconVisible(false)
                    }
                    if (order.goods?.name != null) {
                        goodsView.setNameVisible(true)
                        goodsView.setName(order.goods?.name.toString())
                    } else {
                        goodsView.setNameVisible(false)
                    }

                    goodsView.setPrice(order.price)
                    goodsView.setSubtitle(
                        (order.stateText ?: "").truncateWithEllipsis(12),
                        goodsView.color(order.state?.colorRes ?: R.color.bill_state_default),
                        maxLines = 1
                    )
                }
            }
            is MessageResult -> {
                binding.loadingView.setFailed(result.message)
            }
        }
    }

    /**
     * Any pending image is uploaded first, so the upload still happens even when there is no
     * origin id to reply to.
     */
    private fun uploadContent(description: String, button: ProgressButton) = launchOnUI {
        val imageUrl = pendingImageFile?.let { getImageUrl(it) ?: return@launchOnUI }

        val originId = replyParams?.originId
        // Without a reply origin id the activity just closes, with no request and no result set.
        if (originId == null) {
            buffActivity.finish()
            val imm = buffActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(buffActivity.window.decorView.windowToken, 0)
            return@launchOnUI
        }
        val minDelay = DelayHelper.MinDelay()
        val result = runOnIo { dataSource.sendReply(originId, description, imageUrl) }
        minDelay.await()
        when (result) {
            is HttpResult -> {
                // On success this path marks the button with success() and then follows the same
                // 2000 ms delay, RESULT_OK and keyboard-hiding steps as submit.
                button.success()

                isDataReadyFlag = true
                buffActivity.toastLong(getString(R.string.feedback_submit_success), false)
                DelayHelper.delay(2000L)
                val intent = Intent()
                intent.putExtra("page", "feedback")
                buffActivity.setResult(Activity.RESULT_OK, intent)
                buffActivity.finish()
                val imm = buffActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(buffActivity.window.decorView.windowToken, 0)
                pendingImageFile = null
            }
            is MessageResult -> {
                toastLong(result.message)
                button.reset()
            }
        }
    }

    /**
     * Only ever shows the container and never hides it; the view appears when the second of the
     * two flags becomes true.
     */
    private fun updateContainerVisibility() {
        if (headerReady && dataReady) {
            binding.container.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches the picker started from the add-photo handler. A cancelled pick
        // is ignored, a result with no URI is only logged, and other codes go to super.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return
            }
            val uri = data?.data
            if (uri != null) {
                updateImage(uri)
                return
            }
            Logger.e("pick image", "$resultCode $data")
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FeedbackComposeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped after the view is destroyed; any later access through the binding getter throws.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // After a successful send the saved content is cleared. The email is saved in every case.
        FeedbackConfig.content = if (!isDataReadyFlag) binding.description.text.toString() else ""
        FeedbackConfig.email = binding.email.text.toString()
    }

    override fun onStart() {
        super.onStart()
        val binding = binding
        // The started flag prevents the steps below from repeating each time the fragment starts
        // again.
        if (!started) {
            started = true

            when (composeMode) {
                FeedbackRouter.Mode.COMPOSE -> {
                    launchOnUI {
                        checkAnnouncement()
                    }

                    // With dispute info, compose mode also loads the bill order, and dataReady
                    // waits for that response. Without it, the section is filled at once from
                    // compose params.
                    if (disputeInfo != null) {
                        launchOnUI {
                            binding.loadingView.showLoading()
                            getBillOrderInfo(disputeInfo!!.id, disputeInfo!!.type)
                        }
                    } else {
                        dataReady = true
                        updateContainerVisibility()
                        populateCompose(composeParams)
                    }

                    updateEmailInput()

                    binding.submit.onClick { submit() }
                }
                FeedbackRouter.Mode.REPLY -> {
                    dataReady = true
                    // Reply mode shows the container directly without waiting for a header, and
                    // hides the path, record and email sections.
                    binding.container.show()
                    binding.feedBackContentGroup.hide()
                    binding.relatedRecordGroup.hide()
                    binding.feedbackEmailGroup.hide()
                    binding.submit.onClick { submitReply() }
                }
                FeedbackRouter.Mode.DISPUTE_REPLY -> {
                    populateDisputeComposeReply()
                }
            }.exhaustive

            // Restores the saved draft after the mode setup and places the cursor at the end of
            // the text.
            binding.description.setText(FeedbackConfig.content)
            binding.description.requestFocus()
            binding.description.setSelection(binding.description.length())

            binding.addPhoto.onClick {
                if (!canAddImage()) {
                    return@onClick
                }

                // Picks from external-storage images through a chooser. The request code 1 is the
                // one handled in onActivityResult.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"

                val chooser = Intent.createChooser(intent, getString(R.string.feedback_pick_image))
                startActivityForResult(chooser, 1)
            }
        }
    }

    /**
     * Called only from the compose branch, so the email field is visible only in compose mode. The
     * hint depends on AppFlavor.isOvs().
     */
    private fun updateEmailInput() {
        binding.feedbackEmailGroup.show()
        binding.email.setText(FeedbackConfig.email)
        binding.email.hint = getString(if (AppFlavor.isOvs()) R.string.feedback_email_hint_ovs else R.string.feedback_email_hint)
    }
}
