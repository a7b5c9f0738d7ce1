/*
 * Shows a list of games in a popup window below an anchor view, so the user can switch the app's
 * current game and, for every type but NONE, also open a new-area entry that carries an unread
 * badge. The RecyclerView itself is the popup's content: a click on the trigger calls showPopup,
 * which reloads the adapter from GameConfig.games, reveals the list with a circular animation and
 * rotates the optional expander. While attached, the view rebinds its rows on NotificationCounts
 * changes and reloads the games on game-switch broadcasts. A row click goes through selectGame,
 * which updates AppSession and broadcasts the switch, and then dismisses the popup.
 */
package com.netease.buff.market.view

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.config.Game
import com.netease.buff.databinding.GameItemBinding
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.game.GameConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.sqrt
import android.widget.PopupWindow
import listener.OnClickListener as OnViewClickListener
import notification.NotificationCounts
import qe.AppSession
import app.resources.ColorRes
import app.resources.DimenRes
import res.DrawableRes
import res.StringRes
import extensions.color
import extensions.dimen
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import extensions.setOnClick
import extensions.show

class SwitchGamePopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val type: GameSwitcherType = GameSwitcherType.NONE,
    private val layoutWidth: Int = -1,
    private val trigger: View? = null,
    private val expanderView: View? = null,
    private val anchor: View? = null,
    private val anchorOffsetY: Int = 0,
    private val onNewClick: (() -> Unit)? = null
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * The game switcher of a toolbar: [anchorView] opens the popup below itself, shifted by
     * [offsetY]; [onNewSelected] runs when the new-area entry is picked.
     */
    constructor(
        activity: Context,
        gameSwitcherType: GameSwitcherType,
        anchorView: View,
        offsetY: Int = 0,
        onNewSelected: (() -> Unit)? = null
    ) : this(activity, type = gameSwitcherType, trigger = anchorView, anchor = anchorView, anchorOffsetY = offsetY, onNewClick = onNewSelected)

    /**
     * The type picks both the label of each row's new-area entry and the notification kinds that
     * are summed into its badge; NONE hides that entry entirely.
     */
    enum class GameSwitcherType {
        STORE, PURCHASES, BUY_ORDER, MY_BARGAINS, BARGAIN_CHAT_MESSAGE, NONE
    }

    /**
     * Created on first use, so it starts from the games present at that moment; showPopup and the
     * switch receiver replace them later.
     */
    private val listAdapter by lazy {
        GameListAdapter(this, type, GameConfig.games, onNewClick)
    }

    /**
     * Uses this view as its content with the width given to the constructor. Passing true makes
     * the window focusable, so outside touches and back presses dismiss it, and the dismiss
     * listener then collapses the expander.
     */
    private val popupWindow by lazy {
        PopupWindow(this, layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    /**
     * One pixel above the dimension, and used both for the view and for the window.
     */
    private val popupElevation = dimen(DimenRes.popupElevation).toFloat() + 1

    init {
        // Stays hidden until showPopup makes it visible.
        this.visibility = View.GONE
        this.layoutParams = ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.setBackgroundColor(color(ColorRes.popupBackground))
        this.overScrollMode = OVER_SCROLL_NEVER
        this.elevation = popupElevation

        trigger?.setOnClick {
            showPopup()
        }
    }

    // Refreshes the badges when the unread counts change, and the games when the user switches game.
    private var countsJob: Job? = null

    /**
     * Lazy, so the same instance is registered on attach and unregistered on detach.
     */
    private val gameSwitchReceiver by lazy {
        object : GameConfig.GameSwitchReceiver() {
            override fun onGameSwitched() {
                listAdapter.replaceGames(GameConfig.games)
            }
        }
    }

    /**
     * Undoes the -180° rotation that showPopup applies. It takes 200 ms, while the opening turn
     * takes 300 ms.
     */
    fun collapseExpander() {
        expanderView?.animate()?.rotation(0f)?.setDuration(200)?.setInterpolator(FastOutSlowInInterpolator())?.start()
    }

    fun setupRecyclerView() {
        // Attach can happen many times, so the layout manager and adapter are installed only on
        // the first call.
        if (adapter == null) {
            layoutManager = LinearLayoutManager(context, VERTICAL, false)
            adapter = listAdapter
        }
    }

    fun showPopup() {
        val gameList = GameConfig.games
        // With zero games or a single game there is nothing to switch to, so no popup opens.
        if (gameList.isEmpty() || gameList.size == 1) return

        // Prefers the anchor and falls back to the trigger. With neither, nothing is shown.
        val anchor = anchor ?: trigger ?: return
        val location = IntArray(2)
        // After this call, location holds the anchor's screen x and y.
        anchor.getLocationOnScreen(location)

        val centerX = location[0] + anchor.width / 2

        popupWindow.elevation = popupElevation
        popupWindow.setOnDismissListener {
            collapseExpander()
        }

        this.visibility = View.VISIBLE
        this.alpha = 1F
        listAdapter.replaceGames(GameConfig.games)

        // Reveal the list from the anchor's horizontal center once it has been laid out.
        val observer = viewTreeObserver
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (observer.isAlive) {
                    // Removing a listener from a ViewTreeObserver that is no longer alive throws,
                    // so a dead observer is replaced by the view's current one.
                    observer.removeOnPreDrawListener(this)
                } else {
                    this@SwitchGamePopupView.viewTreeObserver.removeOnPreDrawListener(this)
                }

                // The end radius is the view's diagonal, for example 500 for a 300×400 list, which
                // is enough to cover the whole list.
                val radius = sqrt(this@SwitchGamePopupView.width * this@SwitchGamePopupView.width +
                        this@SwitchGamePopupView.height.toDouble() * this@SwitchGamePopupView.height).toFloat()

                val anim = ViewAnimationUtils.createCircularReveal(this@SwitchGamePopupView, centerX, -100, this@SwitchGamePopupView.height / 2f, radius)
                anim.duration = 250
                anim.start()

                // Returning false cancels this drawing pass; the list is drawn on the next pass,
                // once the reveal has started.
                return false
            }
        })

        expanderView?.animate()?.rotation(-180f)?.setDuration(300)?.setInterpolator(FastOutSlowInInterpolator())?.start()

        // TOP|START makes the offsets count from the screen's top-left corner, so the popup sits
        // flush left and starts at the anchor's bottom edge plus anchorOffsetY.
        popupWindow.showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, location[1] + anchor.height + anchorOffsetY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // If there is no lifecycle owner in the view tree, no collection runs and countsJob
            // stays null.
            countsJob = findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
                // Rows of type NONE show no badge, so count changes need no rebind for them.
                NotificationCounts.changes.collect { if (type != GameSwitcherType.NONE) listAdapter.notifyDataSetChanged() }
            }
            GameConfig.registerReceiver(gameSwitchReceiver)
        }
        setupRecyclerView()
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) {
            countsJob?.cancel()
            countsJob = null
            GameConfig.unregisterReceiver(gameSwitchReceiver)
        }
        super.onDetachedFromWindow()
    }

    class GameListAdapter(
        private val popupView: SwitchGamePopupView,
        private val type: GameSwitcherType,
        games: List<Game>,
        private val onNewClick: (() -> Unit)?
    ) : RecyclerView.Adapter<GameItemViewHolder>() {

        /**
         * Kept as a private mutable copy, so replaceGames never changes the list that was passed
         * in.
         */
        private val games = games.toMutableList()

        fun replaceGames(games: List<Game>) {
            this.games.clear()
            this.games.addAll(games)
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(holder: GameItemViewHolder, position: Int) {
            holder.bind(games[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameItemViewHolder {
            val binding = GameItemBinding.inflate(parent.layoutInflater, parent, false)
            return GameItemViewHolder(binding, type, popupView, onNewClick)
        }

        override fun getItemCount() = games.size
    }

    class GameItemViewHolder(
        private val binding: GameItemBinding,
        private val type: GameSwitcherType,
        private val popupView: SwitchGamePopupView,
        private val onNewClick: (() -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set on each bind. The click listeners below are installed once per holder, so they
         * always act on the game bound last.
         */
        private lateinit var game: Game

        /**
         * Computed once per holder because the type never changes.
         */
        private val label: CharSequence

        init {
            val resources = binding.root.resources
            label = when (type) {
                GameSwitcherType.STORE -> resources.getText(StringRes.switchGameNewStore)
                GameSwitcherType.PURCHASES -> resources.getText(StringRes.switchGameNewPurchases)
                GameSwitcherType.BUY_ORDER -> resources.getText(StringRes.switchGameNewBuyOrder)
                GameSwitcherType.MY_BARGAINS -> resources.getText(StringRes.switchGameNewPurchases)
                GameSwitcherType.BARGAIN_CHAT_MESSAGE -> resources.getText(StringRes.switchGameNewBargainChat)
                GameSwitcherType.NONE -> resources.getText(StringRes.switchGameNewNone)
            }

            binding.root.setOnClickListener(object : OnViewClickListener() {
                override fun onViewClick(view: View) {
                    selectGame(game)
                    popupView.popupWindow.dismiss()
                }
            })

            // Tapping the new-area entry switches the game and also runs onNewClick. A tap on the
            // rest of the row only switches the game.
            if (type != GameSwitcherType.NONE) {
                binding.switchGamePopupItemArea.setOnClickListener(object : OnViewClickListener() {
                    override fun onViewClick(view: View) {
                        selectGame(game)
                        onNewClick?.invoke()
                        popupView.popupWindow.dismiss()
                    }
                })
            } else {
                // When it is not clickable, a tap on the area is handled by the row's own click
                // listener.
                binding.switchGamePopupItemArea.isClickable = false
                binding.switchGamePopupItemArea.background = null
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(game: Game) {
            this.game = game
            val currentGameId = AppSession.currentGame
            binding.switchGamePopupItemGameIcon.loadImage(game.iconUrl, null)
            binding.switchGamePopupItemName.text = game.name
            binding.switchGamePopupItemNewLabel.text = label
            if (type == GameSwitcherType.NONE) {
                binding.switchGamePopupItemNewGroup.hide()
            } else {
                binding.switchGamePopupItemNewGroup.show()
                // Each type sums its own notification kinds; for example, STORE with delivery 2
                // and no sell_order_to_confirm entry gives 2.
                val count = when (type) {
                    GameSwitcherType.STORE -> countOf(game, "delivery", "rent_delivery", "sell_order_to_confirm")
                    GameSwitcherType.PURCHASES -> countOf(game, "retrieval", "buyer_trade_offers", "buyer_pending_payments", "bargains")
                    GameSwitcherType.BUY_ORDER -> countOf(game, "buy_order_to_confirm", "buy_order_to_pay_notify")
                    GameSwitcherType.MY_BARGAINS -> countOf(game, "bargains")
                    GameSwitcherType.BARGAIN_CHAT_MESSAGE -> countOf(game, "bargain_chat_sell_messages", "bargain_chat_buy_messages")
                    else -> 0
                }

                if (count > 0) {
                    // The badge is capped for display, so 150 shows as "99+" and 7 shows as "7". A
                    // zero count still shows "0", with the inactive background and the secondary
                    // label color.
                    binding.switchGamePopupItemBadge.text = if (count > 99) "99+" else count.toString()
                    binding.switchGamePopupItemBadge.setBackgroundResource(DrawableRes.badgeActive)
                    binding.switchGamePopupItemNewLabel.setTextColor(resolveColor(ColorRes.textPrimary))
                } else {
                    binding.switchGamePopupItemBadge.text = "0"
                    binding.switchGamePopupItemBadge.setBackgroundResource(DrawableRes.badgeInactive)
                    binding.switchGamePopupItemNewLabel.setTextColor(resolveColor(ColorRes.textSecondary))
                }
            }

            // The current game gets the selected color and check mark. The else branch resets
            // both, because holders are reused for other games.
            if (currentGameId == game.id) {
                binding.switchGamePopupItemName.setTextColor(resolveColor(ColorRes.textSelected))
                binding.switchGamePopupItemSelected.show()
            } else {
                binding.switchGamePopupItemName.setTextColor(resolveColor(ColorRes.textPrimary))
                binding.switchGamePopupItemSelected.hide()
            }
        }

        private fun resolveColor(colorRes: Int) = binding.root.color(colorRes)

        /** The new notifications of [kinds] in [game] (counts are kept as `<game>:<kind>`). */
        private fun countOf(game: Game, vararg kinds: String): Int =
            kinds.sumOf { NotificationCounts.counts["${game.id}:$it"] ?: 0 }

        /** Switches the app to [game] and tells the screens. */
        private fun selectGame(game: Game) {
            // The session is updated before the broadcast, so receivers such as gameSwitchReceiver
            // already read the new game.
            AppSession.setGame(game.id)
            GameConfig.sendSwitchBroadcast()
        }
    }
}
