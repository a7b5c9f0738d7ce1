/*
 * Draws one tab chip and turns raw touch events into tap and long-press actions. bind stores the
 * tab and the drag flag, then styles the text. In drag mode it shows the move icon, raises the
 * elevation and uses the moving background; otherwise the text color depends on whether the tab is
 * a goods tab. The touch listener, attached in init, consumes every event and schedules
 * longPressRunnable. isSwitchable exposes the drag flag to the item-switch contract.
 */
package app.market.tabs

import android.annotation.SuppressLint
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.TabItemBinding
import app.market.itemswitch.ItemSwitchContract
import app.resources.ColorRes
import app.resources.DimenRes
import util.getColor
import app.util.getDimen
import extensions.hide
import extensions.show
import com.netease.buff.market_goods.model.Tab

/**
 * 拖拽处理逻辑：
 * 处于拖拽模式时（isMoving），所有ViewHolder都坚持[movable] == isMoving，且拦截所有触摸事件处理长按和点击。
 * 当从拖拽模式切换到非拖拽模式时（由Adapter的[notifyDataSetChanged]统一触发），所有ViewHolder绑定时再将[movable]切为false
 *
 */
@SuppressLint("ClickableViewAccessibility")
class TabViewHolder(
    val binding: TabItemBinding,
    private val jumpToTab: (Tab) -> Unit,
    private val onLongClick: () -> Unit
):RecyclerView.ViewHolder(binding.root), ItemSwitchContract {

    private var movable = false

    private var tab: Tab? = null

    fun bind(item: Tab, movable: Boolean, isGoodsTab: Boolean) {
        tab = item
        this.movable = movable
        binding.text.text = item.text
        if (movable) {
            binding.text.setTextColor(getColor(ColorRes.tabTextSelected))
            binding.movingIcon.show()
            binding.text.elevation = getDimen(binding.root, DimenRes.tabElevation).toFloat()
            binding.text.setBackgroundColor(getColor(ColorRes.tabBackgroundMoving))
        } else {
            if (isGoodsTab) {
                binding.text.setTextColor(getColor(ColorRes.tabTextSelected))
            } else {
                binding.text.setTextColor(getColor(ColorRes.tabTextNormal))
            }
            binding.movingIcon.hide()
            binding.text.elevation = 0F
            binding.text.setBackgroundColor(getColor(ColorRes.tabBackground))
        }
    }

    /**
     * Returns the drag flag from the most recent bind call.
     */
    override fun isSwitchable(): Boolean {
        return movable
    }

    /**
     * Time of the last ACTION_DOWN. ACTION_UP uses it to tell a tap (released within 500 ms) from
     * a long press.
     */
    private var lastPressTime = 0L

    /**
     * Set on ACTION_DOWN and cleared by the runnable, by ACTION_UP or by ACTION_CANCEL. Both the
     * runnable and ACTION_UP check it, so only one of them acts for each press.
     */
    private var longPressing = false

    /**
     * 按下后延时触发长按；延时内抬起且不在拖拽模式时视为点击
     */
    private val touchListener by lazy {
        View.OnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    longPressing = true
                    lastPressTime = System.currentTimeMillis()
                    // The delay is 100 ms in drag mode and 500 ms otherwise, so a press in drag
                    // mode reaches onLongClick sooner.
                    binding.root.postDelayed(longPressRunnable, if (movable) 100L else 500L)
                }
                MotionEvent.ACTION_UP -> {
                    if (longPressing) {
                        binding.root.removeCallbacks(longPressRunnable)
                        longPressing = false
                        // movable and isSwitchable() read the same flag. A tap jumps only outside
                        // drag mode, for example when released 300 ms after the press. The tab!!
                        // call expects bind to have run before any touch.
                        if (!movable && System.currentTimeMillis() - lastPressTime < 500L && !isSwitchable()) {
                            jumpToTab(tab!!)
                        }
                    } else {
                        longPressing = false
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.root.removeCallbacks(longPressRunnable)
                    longPressing = false
                }
            }
            // Consuming every event keeps the ACTION_UP and ACTION_CANCEL of a press coming to
            // this listener.
            return@OnTouchListener true
        }
    }

    /**
     * Fires only if the press is still held. It clears longPressing so the later ACTION_UP is not
     * also counted as a tap, and it plays haptic feedback only outside drag mode.
     */
    private val longPressRunnable by lazy {
        Runnable {
            if (longPressing) {
                longPressing = false
                if (!movable) binding.text.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS ,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                onLongClick()
            }
        }
    }

    /**
     * The runnable is posted to and removed from binding.root in every case, which keeps
     * removeCallbacks able to cancel it.
     */
    init {
        binding.text.setOnTouchListener(touchListener)
    }
}
