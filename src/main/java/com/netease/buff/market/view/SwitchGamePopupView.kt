package com.netease.buff.market.view

import anim.AnimationInterpolator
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
import games.GameNotifier
import gametype.GameTypeChecker
import kotlin.math.sqrt
import listener.OnViewClickListener
import notification.NotificationService
import popup.PopupMenuHelper
import app.resources.ColorRes
import app.resources.DimenRes
import res.DrawableRes
import res.StringRes
import session.Account
import views.applyText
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

    enum class GameSwitcherType {
        STORE, PURCHASES, BUY_ORDER, MY_BARGAINS, BARGAIN_CHAT_MESSAGE, NONE
    }

    private val listAdapter by lazy {
        GameListAdapter(this, type, Account.session().settings().gameList(), onNewClick)
    }

    private val popupWindow by lazy {
        PopupMenuHelper.createPopupWindow(context, this, layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private val popupElevation = dimen(DimenRes.popupElevation).toFloat() + 1

    init {
        this.visibility = View.GONE
        this.layoutParams = ViewGroup.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.setBackgroundColor(color(ColorRes.popupBackground))
        this.overScrollMode = OVER_SCROLL_NEVER
        this.elevation = popupElevation

        trigger?.setOnClick {
            showPopup()
        }
    }

    // Refreshes the badges when the unread counts relevant to this popup's type change.
    private val notificationReceiver by lazy {
        object : NotificationService.Receiver() {
            override fun onBargainChatMessagesChanged() {
                if (type == GameSwitcherType.BARGAIN_CHAT_MESSAGE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onBargainChatsChanged() {
                if (type == GameSwitcherType.BARGAIN_CHAT_MESSAGE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onBargainsChanged() {
                if (type == GameSwitcherType.PURCHASES || type == GameSwitcherType.MY_BARGAINS) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onBuyOrdersChanged() {
                if (type == GameSwitcherType.BUY_ORDER) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onPurchasesChanged() {
                if (type == GameSwitcherType.PURCHASES) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onPurchaseDeliveriesChanged() {
                if (type == GameSwitcherType.PURCHASES) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onSalesChanged() {
                if (type == GameSwitcherType.STORE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onSaleDeliveriesChanged() {
                if (type == GameSwitcherType.STORE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onPurchaseRetrievalsChanged() {
                if (type == GameSwitcherType.PURCHASES) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onSystemMessagesChanged() {}

            override fun onSaleOffersChanged() {
                if (type == GameSwitcherType.STORE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onStoreChanged() {
                if (type == GameSwitcherType.STORE) {
                    listAdapter.notifyDataSetChanged()
                }
            }

            override fun onAnnouncementsChanged() {}
        }
    }

    private val gameNotifier by lazy {
        object : GameNotifier.Listener() {
            override fun onGameChanged() {
                listAdapter.replaceGames(Account.session().settings().gameList())
            }
        }
    }

    fun collapseExpander() {
        expanderView?.animate()?.rotation(0f)?.setDuration(200)?.setInterpolator(AnimationInterpolator())?.start()
    }

    fun setupRecyclerView() {
        if (adapter == null) {
            layoutManager = LinearLayoutManager(context, VERTICAL, false)
            adapter = listAdapter
        }
    }

    fun showPopup() {
        val account = Account
        val gameList = account.session().settings().gameList()
        if (gameList.isEmpty() || gameList.size == 1) return

        val anchor = anchor ?: trigger ?: return
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)

        val centerX = location[0] + anchor.width / 2

        popupWindow.elevation = popupElevation
        popupWindow.setOnDismissListener {
            collapseExpander()
        }

        this.visibility = View.VISIBLE
        this.alpha = 1F
        listAdapter.replaceGames(account.session().settings().gameList())

        // Reveal the list from the anchor's horizontal center once it has been laid out.
        val observer = viewTreeObserver
        observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (observer.isAlive) {
                    observer.removeOnPreDrawListener(this)
                } else {
                    this@SwitchGamePopupView.viewTreeObserver.removeOnPreDrawListener(this)
                }

                val radius = sqrt(this@SwitchGamePopupView.width * this@SwitchGamePopupView.width +
                        this@SwitchGamePopupView.height.toDouble() * this@SwitchGamePopupView.height).toFloat()

                val anim = ViewAnimationUtils.createCircularReveal(this@SwitchGamePopupView, centerX, -100, this@SwitchGamePopupView.height / 2f, radius)
                anim.duration = 250
                anim.start()

                return false
            }
        })

        expanderView?.animate()?.rotation(-180f)?.setDuration(300)?.setInterpolator(AnimationInterpolator())?.start()

        popupWindow.showAtLocation(anchor, Gravity.TOP or Gravity.START, 0, location[1] + anchor.height + anchorOffsetY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            NotificationService.addReceiver(notificationReceiver)
            GameNotifier.addListener(gameNotifier)
        }
        setupRecyclerView()
    }

    override fun onDetachedFromWindow() {
        if (!isInEditMode) {
            NotificationService.removeReceiver(notificationReceiver)
            GameNotifier.removeListener(gameNotifier)
        }
        super.onDetachedFromWindow()
    }

    class GameListAdapter(
        private val popupView: SwitchGamePopupView,
        private val type: GameSwitcherType,
        games: List<Game>,
        private val onNewClick: (() -> Unit)?
    ) : RecyclerView.Adapter<GameItemViewHolder>() {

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

        private lateinit var game: Game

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
                    Account.setCurrentGame(game.id)
                    popupView.popupWindow.dismiss()
                }
            })

            if (type != GameSwitcherType.NONE) {
                binding.switchGamePopupItemArea.setOnClickListener(object : OnViewClickListener() {
                    override fun onViewClick(view: View) {
                        Account.setCurrentGame(game.id)
                        onNewClick?.invoke()
                        popupView.popupWindow.dismiss()
                    }
                })
            } else {
                binding.switchGamePopupItemArea.isClickable = false
                binding.switchGamePopupItemArea.background = null
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(game: Game) {
            this.game = game
            val currentGameId = GameNotifier.currentGameId()
            binding.switchGamePopupItemGameIcon.loadImage(game.iconUrl, null)
            binding.switchGamePopupItemName.text = game.name
            binding.switchGamePopupItemNewLabel.applyText(label)
            if (type == GameSwitcherType.NONE) {
                binding.switchGamePopupItemNewGroup.hide()
            } else {
                binding.switchGamePopupItemNewGroup.show()
                val count = when (type) {
                    GameSwitcherType.STORE -> {
                        val notifications = NotificationService.notifications()
                        val a = if (GameTypeChecker.isPrimaryType(game.type)) notifications.storeNewCount(game.id) else notifications.storeOldCount(game.id)
                        val b = notifications.storeExtraCount(game.id)
                        a + b
                    }
                    GameSwitcherType.PURCHASES -> {
                        val notifications = NotificationService.notifications()
                        val a = notifications.purchaseACount(game.id)
                        val b = if (GameTypeChecker.isPrimaryType(game.type)) notifications.purchaseBCount(game.id) else notifications.purchaseCCount(game.id)
                        val c = notifications.purchaseDCount(game.id)
                        val d = notifications.purchaseECount(game.id)
                        a + b + c + d
                    }
                    GameSwitcherType.BUY_ORDER -> {
                        NotificationService.notifications().buyOrderCount(game.id)
                    }
                    GameSwitcherType.MY_BARGAINS -> {
                        NotificationService.notifications().purchaseECount(game.id)
                    }
                    GameSwitcherType.BARGAIN_CHAT_MESSAGE -> {
                        val notifications = NotificationService.notifications()
                        val a = notifications.chatACount(game.id)
                        val b = notifications.chatBCount(game.id)
                        a + b
                    }
                    else -> 0
                }

                if (count > 0) {
                    binding.switchGamePopupItemBadge.text = if (count > 99) "99+" else count.toString()
                    binding.switchGamePopupItemBadge.setBackgroundResource(DrawableRes.badgeActive)
                    binding.switchGamePopupItemNewLabel.setTextColor(resolveColor(ColorRes.textPrimary))
                } else {
                    binding.switchGamePopupItemBadge.text = "0"
                    binding.switchGamePopupItemBadge.setBackgroundResource(DrawableRes.badgeInactive)
                    binding.switchGamePopupItemNewLabel.setTextColor(resolveColor(ColorRes.textSecondary))
                }
            }

            if (currentGameId == game.id) {
                binding.switchGamePopupItemName.setTextColor(resolveColor(ColorRes.textSelected))
                binding.switchGamePopupItemSelected.show()
            } else {
                binding.switchGamePopupItemName.setTextColor(resolveColor(ColorRes.textPrimary))
                binding.switchGamePopupItemSelected.hide()
            }
        }

        private fun resolveColor(colorRes: Int) = binding.root.color(colorRes)
    }
}
