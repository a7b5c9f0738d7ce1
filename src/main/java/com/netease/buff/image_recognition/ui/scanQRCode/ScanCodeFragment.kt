/*
 * Scans QR codes either from live camera frames or from a gallery image the user picks, then sends
 * the decoded text on to a result or destination screen. Camera frames go through an ML Kit
 * analyzer attached to the camera controller. On a hit, the analyzer sets resultHandled, vibrates,
 * plays a sound, draws the code's box and calls onBarcodeDetected, which is also where picked
 * images end up. onBarcodeDetected passes the text to parseQRCodeUrl, which may ask the server
 * about it through processQRCodeType. onResume clears the one-shot flag and the overlay, so
 * scanning starts again after the user returns.
 */
package com.netease.buff.image_recognition.ui.scanQRCode

import com.netease.buff.R
import android.media.RingtoneManager
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Job

import app.camera.ui.CameraPreviewFragment
import app.endpoints.OkResult
import app.qrcode.settings.QrcodeSettings

import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.toastLong

import imagerecognition.QRCodeUtils
import imagerecognition.ScanGuideDialogs

import com.netease.buff.databinding.FragmentScanCodeBinding

import drawable.BarcodeRectDrawable

import requests.ScanQrcodeRequest as ScanQRCodeScanRequest

import resources.ScanStrings

import ui.dialog.DelayHelper

import coroutine.AppCoroutineScope as AppScope
import utils.clicks
import extensions.hide
import extensions.launchTask
import extensions.show
import extensions.toLaunchable
import utils.toast
import utils.withBackground

import java.io.IOException

class ScanCodeFragment : CameraPreviewFragment() {

    companion object {

        fun newInstance() = ScanCodeFragment()

    }

    /**
     * Lazy because the analyzer needs requireContext() and an initialized barcodeScanner. It is
     * first read in onViewCreated after initBarcodeScanner, and reading it earlier would throw.
     * Its callback runs on the main executor, so it can touch views directly.
     */
    private val scanOptions by lazy {
        // 1: 结果坐标使用预览视图坐标系
        MlKitAnalyzer(
            listOf(barcodeScanner),
            1,
            ContextCompat.getMainExecutor(requireContext())
        ) { result ->
            if (lifecycle.currentState != Lifecycle.State.RESUMED) return@MlKitAnalyzer
            // After the first hit, later frames are dropped until onResume resets the flag, so one
            // visible session gives at most one round of feedback and navigation.
            if (resultHandled) return@MlKitAnalyzer
            // Only the first barcode is used. A null result or an empty list leaves the flag
            // false, so the next frame is tried.
            val detectedBarcodes = result?.getValue(barcodeScanner)?.firstOrNull()
            if (detectedBarcodes != null) {
                // Set before the feedback and routing, so frames that arrive in the meantime are
                // already ignored.
                resultHandled = true
                requireBinding.scanView.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                )
                // getRingtone can return null, hence the safe call on play.
                val ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                ringtone?.play()

                val boundingBox = detectedBarcodes.boundingBox
                // The overlay and the routing both run only when the detection carries a box.
                if (boundingBox != null) {
                    requireBinding.scanView.stopScanAnimation()
                    val rectDrawable = BarcodeRectDrawable()
                    rectDrawable.setBarcodeRect(boundingBox)
                    requireBinding.previewImageView.setImageDrawable(rectDrawable)
                    requireBinding.previewImageView.show()
                    onBarcodeDetected(detectedBarcodes)
                }
            }
        }
    }

    private var resultHandled = false

    /**
     * Registered as a property initializer because the Activity Result API needs registration
     * before the fragment is started. A null uri means the user closed the picker without
     * choosing.
     */
    private val imagePicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { imageUri ->
        if (imageUri == null) return@registerForActivityResult
        // fromFilePath reads the image and can throw IOException; in that case a toast is shown
        // and nothing else happens.
        val image = try {
            InputImage.fromFilePath(requireActivity(), imageUri)
        } catch (e: IOException) {
            toastLong(getString(ScanStrings.loadImageFailed))
            return@registerForActivityResult
        }
        // Picked images skip resultHandled and the camera feedback. An empty list gives a toast,
        // and a failed task opens the failure screen.
        barcodeScanner.process(image).addOnSuccessListener { barcodes ->
            if (barcodes.isEmpty()) {
                requireActivity().toast(getString(ScanStrings.noCodeFound))
            } else {
                barcodes.firstOrNull()?.let(::onBarcodeDetected)
            }
        }.addOnFailureListener(::showScanFailure)
    }

    private var binding: FragmentScanCodeBinding? = null

    /**
     * Throws if used outside the onCreateView to onDestroyView window. The analyzer's RESUMED
     * check keeps it within that window.
     */
    private val requireBinding get() = binding!!

    /**
     * Created once in initBarcodeScanner and closed in onDestroy; both use isInitialized as a
     * guard.
     */
    private lateinit var barcodeScanner: BarcodeScanner

    /**
     * Null when the guide has been ignored. onPause cancels it, and onResume either restarts or
     * replaces it.
     */
    private var scanGuideJob: Job? = null

    /**
     * The exception itself is not shown; the user only sees the general failure screen.
     */
    private fun showScanFailure(it: Exception) {
        ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
    }

    /**
     * Each branch sends CoreSingleton the same string it parses. For the URL type, that string is
     * the URL field rather than rawValue.
     */
    private fun onBarcodeDetected(barcode: Barcode) {
        // 7: 文本类型, 8: 网址类型
        when (barcode.valueType) {
            7 -> {
                CoreSingleton.onQRCodeScanned(barcode.rawValue!!)
                parseQRCodeUrl(barcode.rawValue!!)
            }
            8 -> {
                CoreSingleton.onQRCodeScanned(barcode.url!!.url!!)
                parseQRCodeUrl(barcode.url!!.url!!)
            }
            else -> {
                CoreSingleton.onQRCodeScanned(barcode.rawValue!!)
                parseQRCodeUrl(barcode.rawValue!!)
            }
        }
    }

    /**
     * Shows the help button after 5000 ms. Tapping it asks ScanGuideDialogs to dismiss the guide,
     * and its callback hides the button. The job is stored so onResume can restart it.
     */
    private fun showScanGuide() {
        scanGuideJob = if (QrcodeSettings.qrcodeScanGuideIgnored) {
            null
        } else {
            lifecycleScope.launchTask {
                DelayHelper.sleep(5_000L)
                requireBinding.help.show()
                requireBinding.help.clicks {
                    ScanGuideDialogs.dismissGuide {
                        requireBinding.help.hide()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentScanCodeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means the fragment holds no views once its view is gone.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::barcodeScanner.isInitialized) {
            // The scanner is closed when the fragment is destroyed, not the view, so a recreated
            // view reuses the same client.
            barcodeScanner.close()
        }
    }

    override fun onPause() {
        super.onPause()
        requireBinding.scanView.stopScanAnimation()
        requireBinding.help.hide()
        // Cancelling means the 5-second countdown starts over from the beginning after resume.
        scanGuideJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Clears the box left over from the previous hit.
        requireBinding.previewImageView.setImageDrawable(null)
        requireBinding.previewImageView.hide()
        resultHandled = false
        requireBinding.scanView.startScanAnimation()
        // A cancelled job is replaced by a new one from showScanGuide. A job that has not started
        // yet is started, and calling start on a job that already finished does nothing.
        scanGuideJob?.run {
            if (isCancelled) showScanGuide() else start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initBarcodeScanner()

        // The guide dialog is shown only if it has not been ignored. Its callback hides the help
        // button.
        if (!QrcodeSettings.qrcodeScanGuideIgnored) {
            ScanGuideDialogs.showGuideIfNeeded(requireContext(), {
                requireBinding.help.hide()
            })
        }
        showScanGuide()

        requireBinding.imageSelect.clicks {
            imagePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        cameraController.setImageAnalysisAnalyzer(
            ContextCompat.getMainExecutor(requireContext()),
            scanOptions
        )

        // 布局完成后把根布局的底部坐标传给扫描视图
        fun setupExclusionAreas() {
            requireBinding.scanView.setBottomBound(requireBinding.root.bottom)
        }

        val scanView = requireBinding.scanView
        // If the view is laid out with no layout pending, the root's bottom is valid now;
        // otherwise it is read on the next layout pass.
        if (scanView.isLaidOut && !scanView.isLayoutRequested) {
            setupExclusionAreas()
        } else {
            scanView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed first so the bound is set only once.
                    v.removeOnLayoutChangeListener(this)
                    setupExclusionAreas()
                }
            })
        }
    }

    private fun initBarcodeScanner() {
        // Returns early when the view is recreated, so the client built for the earlier view is
        // kept.
        if (::barcodeScanner.isInitialized) return
        // 256: 只识别二维码
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(256).build()
        barcodeScanner = BarcodeScanning.getClient(options)
    }

    /**
     * Runs in lifecycleScope, so it is cancelled with the fragment. "entry" with an entry launches
     * that entry and finishes the activity. "qr_code" with a code goes to processQRCodeType. A
     * missing payload or any other type opens the failure screen and finishes. onFailed shows the
     * failure screen with the message but leaves the activity open.
     */
    private fun parseQRCodeUrl(url: String) = lifecycleScope.launchTask {

        QRCodeUtils.parseQrcodeUrl(
            url = url,
            onSucceed = { data ->
                when (data.type) {
                    "entry" -> {
                        val dataEntry = data.entry
                        if (dataEntry == null) {
                            ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
                            requireActivity().finish()
                        } else {
                            dataEntry.launch(requireActivity().toLaunchable())
                            requireActivity().finish()
                        }
                    }

                    "qr_code" -> {
                        if (data.qrCode == null) {
                            ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
                            requireActivity().finish()
                        } else {
                            val qrCodeId = data.qrCode.id
                            launchTask {
                                processQRCodeType(qrCodeId)
                            }
                        }
                    }

                    else -> {
                        ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
                        requireActivity().finish()
                    }
                }
            },
            onFailed = { msg ->
                ScanCodeResultActivity.startFailure(requireActivity().toLaunchable(), msg)
            }
        )
    }

    // 处理二维码识别出的单据类型
    private suspend fun processQRCodeType(itemId: String) {
        // The same request object fetches the result and also handles global messages.
        val fragmentHandler = ScanQRCodeScanRequest(itemId)
        // seed runs through withBackground, off the main thread.
        when (val response = withBackground { fragmentHandler.seed() }) {
            is MessageResult -> {
                val messageResponse = response.response
                // Global handling runs in the app-wide scope after a 700 ms delay, so it is not
                // tied to this fragment's lifecycle.
                if (response.handledGlobally && messageResponse != null) {
                    AppScope.launchTask {
                        DelayHelper.sleep(700)
                        fragmentHandler.handleGlobally(messageResponse)
                    }
                }
                // Shown whether or not the message was also handled globally, and the activity is
                // not finished.
                ScanCodeResultActivity.startFailure(requireActivity().toLaunchable(), response.message)
            }

            is OkResult -> {
                // The type decides the screen, and optionInfo may be null, which is why every
                // field read is a safe call.
                val responseParseBuy = response.data.data
                val type = responseParseBuy.type
                val data = responseParseBuy.optionInfo
                when (type) {
                    "login" -> {
                        ScanCodeResultActivity.startLogin(requireActivity().toLaunchable(), itemId, data?.deviceName)
                        requireActivity().finish()
                    }

                    "gift_card_buy_verify" -> {
                        // All four fields and itemId must be non-empty. If any is missing, the
                        // failure screen opens and the activity stays.
                        if (data?.title.isNullOrEmpty()
                            || data?.amount.isNullOrEmpty()
                            || data?.price.isNullOrEmpty()
                            || data?.remark.isNullOrEmpty()
                            || itemId.isEmpty()
                        ) {
                            ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
                        } else {
                            ScanCodeResultActivity.startGiftCardBuyVerify(
                                requireActivity().toLaunchable(), itemId,
                                data?.title, data?.amount, data?.price, data?.remark
                            )
                            requireActivity().finish()
                        }
                    }

                    else -> {
                        // Any other type opens the failure screen without finishing the activity.
                        ScanCodeResultActivity.startFailure(requireActivity().toLaunchable())
                    }
                }
            }
        }
    }

}
