/*
 * Shows a camera preview with tabbed pages above it and gives those pages a shared camera
 * controller and view model. onCreate inflates the layout and binds the controller to this
 * activity's lifecycle. It then sets up the preview and tabs at once if camera permission is
 * already held; otherwise it requests permission, and the result callback either runs the same
 * setup or shows a toast and finishes. The tab order comes from the pages list, which is built
 * when the activity is constructed. Pages reach the shared state through getPreviewViewModel and
 * requireCameraController.
 */
package com.netease.buff.image_recognition.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Paint
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.view.LifecycleCameraController
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import compat.DeviceCompat
import camera.CameraPreviewViewModel
import androidx.activity.viewModels
import app.camera.ui.CameraPreviewFragment
import app.scan.ui.CameraPreviewPagerAdapter
import qe.AppSession
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.CameraPreviewBinding
import com.netease.buff.databinding.CameraPreviewTabBinding as TabItemBinding
import listener.ViewClickListener
import com.netease.buff.R
import router.CameraPreviewRouter
import com.netease.buff.image_recognition.ui.scanQRCode.ScanCodeFragment
import search.SearchFragment
import util.dpToPxF
import java.util.Locale

internal class CameraPreviewActivity : BuffActivity() {
    companion object {
        enum class Page {
            SEARCH_PAGE,
            SCAN_PAGE,
        }

        val cameraPermissions = listOf(
            Manifest.permission.CAMERA,
        ).toTypedArray()

        /**
         * isBrandAllowed is true for a brand in this list when DeviceCompat asks for a brand
         * check, which sends canUseCamera to the real camera-open probe rather than the plain
         * permission check.
         */
        val restrictedBrands = listOf("oppo", "vivo", "lenovo", "meizu", "smartisan")

        /**
         * The when has no else branch, so adding a Page constant forces a new case here and in
         * pageTitle.
         */
        fun newFragment(page: Page): CameraPreviewFragment {
            return when (page) {
                Page.SEARCH_PAGE -> SearchFragment.newInstance()
                Page.SCAN_PAGE -> ScanCodeFragment.newInstance()
            }
        }
    }

    /**
     * The "_arg" extra is read on first use, which is through enterPage in setupTabs; the !!
     * throws if the extra is missing or is not a CameraPreviewRouter.Args.
     */
    private val args by lazy {
        val serializable = intent?.getSerializableExtra("_arg") as? CameraPreviewRouter.Args
        serializable!!
    }

    private val enterPage by lazy {
        args.page
    }

    /**
     * Built during construction, so AppSession is read once; list order sets tab positions. With
     * image search allowed, SEARCH_PAGE is index 0 and SCAN_PAGE is 1; otherwise SCAN_PAGE alone
     * is 0.
     */
    private val pages = mutableListOf<Page>().apply {
        if (canSearchByImage()) {
            add(Page.SEARCH_PAGE)
        }
        add(Page.SCAN_PAGE)
    }

    private lateinit var binding: CameraPreviewBinding
    private lateinit var mAdapter: CameraPreviewPagerAdapter
    private lateinit var cameraController: LifecycleCameraController

    private val cameraPreviewViewModel: CameraPreviewViewModel by viewModels()

    /** The state the camera pages share. */
    fun getPreviewViewModel(): CameraPreviewViewModel = cameraPreviewViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CameraPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Created before the permission branch so that setupPreview and requireCameraController
        // find it initialised on either path.
        cameraController = LifecycleCameraController(this).apply {
            bindToLifecycle(this@CameraPreviewActivity)
        }

        if (hasCameraPermission()) {
            setupPreview()
            setupTabs()
        } else {
            // Request code 10 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, cameraPermissions, 10)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            // Permission state is queried again instead of reading grantResults, so a denial of
            // any entry in cameraPermissions counts as failure.
            if (hasCameraPermission()) {
                setupPreview()
                setupTabs()
            } else {
                toastShort(getString(R.string.image_recognition_scan_qrcode_permission_error))
                finish()
            }
        }
    }

    private fun selectPage(page: Page) {
        val index = pages.indexOf(page)
        // Asking for a page not in the list fails here, for example SEARCH_PAGE when
        // canSearchByImage is false; the SEARCH case in setupTabs guards against this.
        if (index == -1) throw IllegalArgumentException("$page does not exist")
        binding.viewPager.currentItem = index
    }

    /**
     * A null user gives false, so image search is only offered to a signed-in user who has it
     * enabled while the current game is "csgo".
     */
    private fun canSearchByImage() = AppSession.user?.allowSearchByImage == true && AppSession.currentGame == "csgo"

    private fun setupPreview() {
        // Runs after permission is known; a probe failure ends the activity before the controller
        // is attached to the preview.
        val canUseCamera = canUseCamera()
        if (!canUseCamera) {
            toastShort(getString(R.string.image_recognition_scan_qrcode_permission_error))
            activity.finish()
            return
        }

        val previewView = binding.previewView
        previewView.setOnClickListener(object : ViewClickListener() {
            override fun onViewClick(view: View) {
                // Tapping toggles the zoom. Any ratio above the minimum resets the linear zoom to
                // 0; at the minimum it jumps to 0.5. A tap is ignored while no zoom state has been
                // published.
                val zoomValue = cameraController.zoomState.value ?: return
                if (zoomValue.zoomRatio > zoomValue.minZoomRatio) {
                    cameraController.setLinearZoom(0f)
                } else {
                    cameraController.setLinearZoom(.5f)
                }
            }
        })
        previewView.setController(cameraController)
    }

    private fun setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(TabStyleListener())
        mAdapter = CameraPreviewPagerAdapter(this, pages)
        binding.viewPager.adapter = mAdapter
        // attach() calls configureTab for each adapter position, which gives every tab its custom
        // text view.
        TabLayoutMediator(binding.tabLayout, binding.viewPager,) { tab: TabLayout.Tab, position ->
            configureTab(tab, position)
        }.attach()
        // For any other entry value, the pager stays on index 0.
        when (enterPage) {
            CameraPreviewRouter.EnterPage.SEARCH -> if(canSearchByImage()) { selectPage(Page.SEARCH_PAGE) }
            CameraPreviewRouter.EnterPage.SCAN -> selectPage(Page.SCAN_PAGE)
            else -> {}
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Removing the tab padding lets the wrap-content custom view set the tab's size.
        tab.view.setPadding(0, 0, 0, 0)
        tab.setCustomView(TabItemBinding.inflate(layoutInflater).also {
            it.root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The custom view's root holds the title text, and TabStyleListener casts it to
            // TextView.
            it.root.text = pageTitle(pages[position])
        }.root)
    }

    private fun pageTitle(page: Page): CharSequence {
        return when (page) {
            Page.SEARCH_PAGE -> getString(R.string.image_recognition_tab_search_by_image)
            Page.SCAN_PAGE -> getString(R.string.image_recognition__tab_scan_qrcode)
        }
    }

    private fun hasCameraPermission(): Boolean {
        cameraPermissions.forEach {
            if (ContextCompat.checkSelfPermission(baseContext, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * A brand that needs the probe actually opens the camera; all other devices rely on the
     * runtime permission alone.
     */
    private fun canUseCamera(): Boolean {
        if (isBrandAllowed()) {
            return canOpenCamera()
        }
        return hasCameraPermission()
    }

    private fun isBrandAllowed(): Boolean {
        // When no brand check is required, this returns true, so every such device goes through
        // canOpenCamera.
        return if (DeviceCompat.needsBrandCheck()) {
            Build.BRAND.lowercase(Locale.getDefault()) in restrictedBrands
        } else {
            true
        }
    }

    private fun canOpenCamera(): Boolean {
        val camera = try {
            // Writing the parameters back to themselves makes the driver accept a get/set round
            // trip. Any RuntimeException from opening or setting them counts as the camera being
            // unusable.
            Camera.open().also { it.parameters = it.parameters }
        } catch (_: RuntimeException) {
            return false
        }

        camera.parameters ?: return false

        // The finally block releases the camera on every outcome of this try, including an
        // exception other than NoSuchFieldException.
        return try {
            if (Build.BRAND.lowercase(Locale.getDefault()) == "vivo") {
                // vivo exposes the camera permission state through a hidden field
                val declaredField = camera.javaClass.getDeclaredField("mHasPermission")
                declaredField.isAccessible = true
                declaredField.get(camera) as Boolean
            } else {
                true
            }
        } catch (noSuchField: NoSuchFieldException) {
            // A vivo build without the field counts as usable.
            true
        } finally {
            camera.release()
        }
    }

    fun requireCameraController(): LifecycleCameraController {
        return cameraController
    }

    /**
     * Draws the selected tab's text with a 0.4dp fill-and-stroke outline to thicken it, and sets
     * the stroke width back to zero when the tab is deselected.
     */
    private class TabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            (tab?.customView as? TextView)?.let {
                it.paint.apply {
                    style = Paint.Style.FILL_AND_STROKE
                    strokeWidth = it.resources.dpToPxF(.4f)
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {}

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            (tab?.customView as? TextView)?.let {
                it.paint.apply {
                    style = Paint.Style.FILL_AND_STROKE
                    strokeWidth = 0f
                }
            }
        }
    }
}
