/*
 * Bottom sheet that shows the queued pictures from PicUploadManager in a three-column draggable
 * grid and starts their upload. setupList must be called after construction to attach the adapter,
 * layout manager and drag helper, seed the grid from PicUploadManager.pics and keep collecting
 * that flow in the activity's scope. Drag state is shared through highlightedView: while an item
 * is held, emissions are skipped so the list isn't replaced mid-drag. The dialog closes itself
 * when the list becomes empty or an upload succeeds. The action button is disabled while an upload
 * runs and re-enabled by each listener callback.
 */
package app.discovery.ui

import kotlinx.coroutines.launch
import Hg.throttleFirstClick
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.market.itemswitch.ItemTouchCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.core.BuffActivity
import display.ScreenUtils.screenHeight
import request.ImageUploadGenTokenRequest.UploadTokenSource
import service.PicUploadManager
import service.PicUploadManager.UploadListener
import w8.DialogStyles
import res.StringRes
import com.netease.buff.databinding.DialogBinding

class SelectorPicDialog(private val activity: BuffActivity, private val uploadTokenSource: UploadTokenSource) :
    BottomSheetDialog(activity, DialogStyles.theme) {

    private val spanCount = 3
    /**
     * Root view of the item being dragged, shown enlarged; null when nothing is held.
     */
    private var highlightedView: View? = null
    /**
     * Lazy, so the adapter and its title callback are built on first use in setupList.
     */
    private val adapter: PicAdapter by lazy {
        PicAdapter(uploadTokenSource) { count ->
            binding.title.text = context.getString(StringRes.selectedCount, "$count")
        }
    }
    private val binding: DialogBinding by lazy { DialogBinding.inflate(LayoutInflater.from(activity)) }
    private val layoutManager by lazy {
        GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false).apply {
            // Every position takes one of spanCount columns, so items fill rows of three.
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            })
        }
    }
    /**
     * Passed to ItemTouchCallback; it receives the view holder and the touch state each time the
     * state changes.
     */
    private val dragCallback by lazy {
        { viewHolder: RecyclerView.ViewHolder?, state: Int ->
            highlightedView?.let {
                it.scaleX = 1.0f
                it.scaleY = 1.0f
                it.alpha = 1.0f
                highlightedView = null
            }

            if (state != ItemTouchHelper.ACTION_STATE_IDLE) {
                (viewHolder as? PicViewHolder)?.binding?.root?.let {
                    highlightedView = it // 长按的 item 放大，不透明度设为 80%
                    it.scaleX = 1.1f
                    it.scaleY = 1.1f
                    it.alpha = 0.8f
                }
            }
        }
    }

    init {
        setContentView(binding.root)
        // A peek height of the full screen, a half-expanded ratio of 2/3 and the half-expanded
        // start state show the sheet at two thirds of the screen.
        behavior.peekHeight = screenHeight(context)
        behavior.halfExpandedRatio = 2f / 3f
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(DialogStyles.windowAnimations)

        binding.action.throttleFirstClick {
            // Disabled before the upload starts so repeated taps can't start a second one; each of
            // the three callbacks turns it back on.
            binding.action.isEnabled = false
            PicUploadManager.startUpload(activity, object : UploadListener {
                override fun getUploadTokenSource(): UploadTokenSource = uploadTokenSource

                override fun onSuccess() {
                    activity.toastShort(activity.getString(StringRes.publishSucceeded))
                    binding.action.isEnabled = true
                    // Only success closes the dialog; error and cancel keep it open with the list.
                    this@SelectorPicDialog.dismiss()
                }

                override fun onError(message: String) {
                    activity.toastShort(message)
                    binding.action.isEnabled = true
                }

                override fun onCancel() {
                    activity.toastShort(activity.getString(StringRes.publishCancelled))
                    binding.action.isEnabled = true
                }
            })
        }
        binding.close.throttleFirstClick {
            dismiss()
        }
    }

    fun setupList() {
        // 监听 Toolbar 的测量结果，并计算 RecyclerView 的高度
        val toolbar = binding.toolbar
        val viewTreeObserver = toolbar.viewTreeObserver
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The observer captured earlier may no longer be alive, in which case the listener
                // is removed from the toolbar's current observer; either way it runs only once.
                if (viewTreeObserver.isAlive) {
                    viewTreeObserver.removeOnPreDrawListener(this)
                } else {
                    toolbar.viewTreeObserver.removeOnPreDrawListener(this)
                }
                // E.g. a 2400 px screen and a 200 px toolbar give 1600 - 200 = 1400 px as the
                // list's minimum height, so the list fills the half-expanded sheet.
                val desiredHeight = (screenHeight(context) * (2f / 3f)).toInt()
                binding.list.minimumHeight = desiredHeight - toolbar.height
                // Returning false cancels this drawing pass, so the next frame is drawn with the
                // new minimum height.
                return false
            }
        })

        binding.list.adapter = adapter
        binding.list.layoutManager = layoutManager
        // Seeds the grid at once with the current value, before collection starts.
        adapter.replaceData(PicUploadManager.pics.value)

        val itemTouchHelper = ItemTouchHelper(ItemTouchCallback(adapter, dragCallback))
        itemTouchHelper.attachToRecyclerView(binding.list)
        activity.launch {
            PicUploadManager.pics.collect {
                // While an item is highlighted, emissions are ignored so a list replacement
                // doesn't disturb the drag; otherwise the latest value is re-read from pics.value.
                if (highlightedView == null) {
                    adapter.replaceData(PicUploadManager.pics.value)
                    // Dismisses once no pictures remain.
                    if (PicUploadManager.pics.value.isEmpty()) {
                        this@SelectorPicDialog.dismiss()
                    }
                }
            }
        }
    }

    companion object
}
