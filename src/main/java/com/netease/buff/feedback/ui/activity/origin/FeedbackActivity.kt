/*
 * Runs a feedback form. The screen restores a draft description and contact from FeedbackConfig.
 * When the launch intent carries params, it shows the first bill order matching their ids. The
 * user can pick one image, which is copied into a local cache file. Submit checks the contact and
 * description, uploads that image at most once per file, then sends FeedbackRequest. updateImage
 * sets imageFile for submit to read, and uploadTokens keeps upload results between retries. The
 * submitted flag decides whether onPause clears the saved draft.
 */
package com.netease.buff.feedback.ui.activity.origin

import storage.FileCache
import extensions.launchOnUI
import utils.highlight
import extensions.getColorCompat
import extensions.gone
import extensions.loadImage
import extensions.onClick
import utils.readInputStream
import extensions.visible
import app.userinfo.config.FeedbackConfig
import ui.dialog.DelayHelper
import ui.dialog.FieldValidator
import ui.dialog.ImageUrlResolver
import ui.dialog.HighlightTextFormatter
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.R
import app.http2.ProgressListener
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import request.ImageUploadGenTokenRequest
import listener.ClickListener
import features.AppFeatureFlags
import order.OrderType
import com.netease.buff.databinding.FeedbackBinding
import request.FeedbackRequest
import app.endpoints.OkResult
import router.FeedbackRouter
import app.market.request.BillOrderByIdsRequest

class FeedbackActivity : BuffActivity() {

    companion object {}

    private lateinit var binding: FeedbackBinding
    /**
     * Set only after FeedbackRequest returns OkResult, so onPause stores an empty description and
     * a sent message is not restored next time.
     */
    private var submitted = false
    /**
     * Null when the "_arg" extra is missing or is not FeedbackRouter.Args, which makes params and
     * ids null and skips the related-record lookup.
     */
    private val args by lazy {
        intent?.getSerializableExtra("_arg") as? FeedbackRouter.Args
    }
    val params by lazy { args?.params }
    val ids by lazy { params?.ids }
    /**
     * Stays null until updateImage finishes copying the picked file, so a submit made during the
     * copy sends no image.
     */
    private var imageFile: File? = null

    // Uploaded image URL per local file, so a retry does not upload the same file again
    private val uploadTokens = mutableMapOf<File, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.submit.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                submit()
            }
        })

        binding.description.apply {
            setText(FeedbackConfig.content)
            requestFocus()
            // Moves the caret to the end of the restored draft.
            setSelection(length())
        }

        binding.email.apply {
            setHint(if (AppFeatureFlags.usePhoneContact()) R.string.feedback_hint_phone else R.string.feedback_hint_email)
            setText(FeedbackConfig.email)
        }

        NoteTextConfig.bind(FeedbackConfig.announcement, binding.helpCenter)

        binding.addPhoto.onClick {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
                type = "image/*"
            }
            val chooserIntent = Intent.createChooser(intent, getString(R.string.feedback_add_photo))
            // Request code 1 is the one onActivityResult routes to updateImage.
            startActivityForResult(chooserIntent, 1)
        }

        params?.let {
            launchOnUI {
                checkAnnouncement(it.ids, it.type)
            }
        }
    }

    /**
     * Wraps the single ids string in a one-element list and passes 4000 and the order type with
     * it. An OkResult with an empty list changes nothing on screen. A MessageResult shows the
     * message and hides the related-record group.
     */
    fun checkAnnouncement(ids: String, type: OrderType) = launchOnUI {
        val book = BillOrderByIdsRequest(listOf(ids), 4000, type).execute()
        when (book) {
            is OkResult -> {
                val list = book.data.data.items
                if (list.isNotEmpty()) {
                    val billOrder = list[0]
                    binding.relatedRecordGroup.visible()
                    binding.relatedRecordTime.visible()
                    // Converts seconds to milliseconds before formatting, so 90 becomes 90000.
                    binding.relatedRecordTime.text = HighlightTextFormatter.format(1000L * billOrder.creationTimeSeconds, false, true, false)

                    binding.goodsItem.apply {
                        setIcon(billOrder.goods?.iconUrl)
                        setName(billOrder.goods?.name.orEmpty())
                        setBadge(billOrder.iconLabel)
                        setStateText(HighlightTextFormatter.format(billOrder.stateText ?: ""), maxLines = 1)
                    }
                }
            }
            is MessageResult -> {
                toastLong(book.message)
                binding.relatedRecordGroup.gone()
            }
        }
    }

    private fun submit() = launchOnUI {
        val context = this@FeedbackActivity
        val red = context.getColorCompat(R.color.list39)
        val email = binding.email.text.toString().trim()
        val emailRegex = Regex("^[\\w-]+[\\w._-]*@[\\w-]+(\\.[\\w-]+)+$")
        if (email.isNotEmpty() && !email.matches(emailRegex)) {
            context.toastLong(getString(R.string.feedback_error_email))
            binding.email.highlight()
            binding.email.requestFocus()
            return@launchOnUI
        }

        val desc = binding.description.text.toString().trim()
        // The text was trimmed first, so a description of only spaces is rejected as well.
        if (desc.isBlank()) {
            context.toastLong(getString(R.string.feedback_error_description))
            binding.description.highlight()
            binding.description.requestFocus()
            return@launchOnUI
        }

        binding.submit.loading()
        val image: String? = imageFile?.let { file ->
            var token = uploadTokens[file]
            if (token == null) {
                token = when (val tokenResult = ImageUploadGenTokenRequest(ImageUploadGenTokenRequest.UploadTokenSource.FEEDBACK).execute()) {
                    is OkResult -> tokenResult.data.data.token
                    is MessageResult -> {
                        context.toastLong(tokenResult.message)
                        binding.submit.reset()
                        // Leaves the whole coroutine, so no feedback is sent when no token is
                        // obtained.
                        return@launchOnUI
                    }
                }

                binding.progressBar.visible()
                binding.progressBar.progress = 0
                // Reads the whole file into memory only to learn its byte length, which then
                // serves as the bar's maximum for the byte counts reported in onProgress.
                binding.progressBar.max = file.readBytes().size
                val uploadResult = try {
                    FileInputStream(file).use { stream -> ImageUrlResolver.upload(token, stream, listener = object : ProgressListener {
                        override suspend fun isCancelled(): Boolean {
                            // The upload is never cancelled from this screen.
                            return false
                        }

                        override suspend fun onProgress(sent: Long) {
                            binding.progressBar.setProgress(sent.toInt())
                        }
                    }) }
                } catch (e: IOException) {
                    context.toastLong(e.message ?: "Unknown error")
                    binding.submit.reset()
                    binding.progressBar.gone()
                    return@launchOnUI
                }
                binding.progressBar.gone()
                val uploadedToken = uploadResult.url
                // Caching the URL means a retry after a failed FeedbackRequest sends the same URL
                // without uploading again.
                uploadTokens[file] = uploadedToken
                token = uploadedToken
            }
            token
        }
        // image is null when no file was picked.
        when (val result = FeedbackRequest(email, desc, image, ids = ids).execute()) {
            is MessageResult -> {
                context.toastLong(result.message)
                binding.submit.reset()
            }
            is OkResult -> {
                binding.submit.success()
                submitted = true
                // The 500 ms pause keeps the button's success state visible before the result is
                // set and the screen closes.
                DelayHelper.delay(500L)
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    /**
     * For request code 1 the super call is skipped, and only other codes reach it.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                return
            }

            data?.data?.let { uri ->
                updateImage(uri)
                return
            }

            // Logged when the picker reports success but returns no URI.
            FieldValidator.e("pick image", "$resultCode $data")
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows a loading drawable while the picked content is saved to FileCache under the URI's
     * string. If no file results, the placeholder and a generic error come back and imageFile
     * stays null.
     */
    fun updateImage(uri: Uri) = launchOnUI {
        imageFile = null
        val context = this@FeedbackActivity
        binding.addPhoto.setImageResource(R.drawable.feedback_add_photo_loading)
        val file = contentResolver.readInputStream(uri) { stream ->
            FileCache.save(uri.toString(), stream)
        }
        if (file == null) {
            binding.addPhoto.setImageResource(R.drawable.feedback_add_photo)
            context.toastLong(getString(R.string.common_error_generic))
            return@launchOnUI
        }

        binding.addPhoto.loadImage(file.absolutePath)
        imageFile = file
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so the draft survives leaving the screen unless feedback was
        // already sent.
        FeedbackConfig.content = if (submitted) "" else binding.description.text.toString()
        FeedbackConfig.email = binding.email.text.toString()
    }
}
