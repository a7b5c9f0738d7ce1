/*
 * Tracks how many dialogs are open per activity class and broadcasts each change.
 * wrapLifecycleObserver attaches an observer to a dialog's lifecycle, whose create and destroy
 * callbacks adjust the shared count in dialogCountMap and emit a DialogLifecycleEvent on
 * eventFlow. hasShowingDialog reads that count, and matchesCurrentActivity lets collectors spot
 * when the foreground activity's last dialog closes.
 */
package com.netease.buff.core.view.visibleRule

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.concurrent.ConcurrentHashMap
import com.netease.buff.core.ActivityTracker as ActivityStack
import util.CoroutineLauncher
import util.findActivity

/**
 * 弹窗显示生命周期管理
 */
object DialogLifecycleManager {
    /**
     * Keyed by activity class name, not instance, so two live instances of one activity class
     * share a single count.
     */
    private val dialogCountMap: ConcurrentHashMap<String, Int> by lazy { ConcurrentHashMap() }

    /**
     * No replay or buffer is configured, so events emitted while nothing is collecting are not
     * kept for later subscribers.
     */
    val eventFlow: MutableSharedFlow<DialogLifecycleEvent> by lazy { MutableSharedFlow() }

    data class DialogLifecycleEvent(
        val activityClassName: String,
        val showingDialogCount: Int,
        val dialogLifecycleState: Lifecycle.State,
        val businessDialogId: String?
    )

    fun hasShowingDialog(activity: Activity): Boolean {
        val activityClassName = activity::class.java.name
        val showingDialogCount = dialogCountMap[activityClassName] ?: 0
        return showingDialogCount > 0
    }

    /**
     * True only for a destroy event that left zero dialogs on the activity class now on top; false
     * when no current activity is known.
     */
    fun DialogLifecycleEvent.matchesCurrentActivity(): Boolean {
        val topActivity = ActivityStack.currentActivity() ?: return false
        return topActivity::class.java.name == activityClassName &&
                showingDialogCount == 0 &&
                dialogLifecycleState == Lifecycle.State.DESTROYED
    }

    /**
     * 观察弹窗的生命周期事件。
     *
     * 此函数通过添加生命周期观察者来监听弹窗的创建和销毁事件，并在事件发生时更新弹窗计数并发送事件通知。
     *
     * @param dialog 要观察生命周期的弹窗实例
     * @param businessDialogId 弹窗的业务标识符
     */
    fun wrapLifecycleObserver(dialog: AlertDialog, businessDialogId: String?) {
        val activityContext = dialog.context
        // Captured once and reused by both callbacks, so each decrement hits the same key as its
        // increment.
        val activityClassName = activityContext.findActivity()?.javaClass?.name.orEmpty()

        val dialogLifecycleObserver = object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                val newValue = (dialogCountMap[activityClassName] ?: 0) + 1
                dialogCountMap[activityClassName] = newValue
                // Emission runs in a launched coroutine because emit is a suspend call and
                // lifecycle callbacks are not.
                CoroutineLauncher.launch {
                    eventFlow.emit(
                        DialogLifecycleEvent(
                            activityClassName = activityClassName,
                            showingDialogCount = newValue,
                            dialogLifecycleState = Lifecycle.State.CREATED,
                            businessDialogId = businessDialogId
                        )
                    )
                }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Detaches itself so the destroyed dialog's lifecycle no longer holds this
                // observer.
                owner.lifecycle.removeObserver(this)
                // Clamped at zero: a destroy with no recorded create gives 0 - 1 = -1, stored as
                // 0.
                val newValue = maxOf((dialogCountMap[activityClassName] ?: 0) - 1, 0)
                dialogCountMap[activityClassName] = newValue
                CoroutineLauncher.launch {
                    eventFlow.emit(
                        DialogLifecycleEvent(
                            activityClassName = activityClassName,
                            showingDialogCount = newValue,
                            dialogLifecycleState = Lifecycle.State.DESTROYED,
                            businessDialogId = businessDialogId
                        )
                    )
                }
            }
        }

        dialog.lifecycle.addObserver(dialogLifecycleObserver)
    }
}
