/*
 * Shows one grid cell of the hero filter and forwards taps to the adapter. Each bind stores the
 * cell's group, choice index and adapter position, and the click listener reports these after
 * flipping the view's selected state.
 */
package app.filter.hero

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import extensions.getDrawableCompat
import extensions.hide
import extensions.loadImage
import extensions.show
import listener.ClickListener
import resources.DrawableIds
import com.netease.buff.market.filters.ui.hero.HeroAvatarView
import com.netease.buff.market.search.model.Choice

class HeroViewHolder(
    view: HeroAvatarView,
    private val adapter: HeroFilterAdapter
) :
    RecyclerView.ViewHolder(view) {

    val avatarView = view
    var groupIndex = 0
    var choicePos = 0
    var originPos = -1

    /**
     * The view is flipped before the adapter is told, so isSelected already holds the requested
     * state. The adapter rebinds afterwards and may set it back.
     */
    private val clickListener = object : ClickListener() {
        override fun onViewClick(v: View) {
            avatarView.isSelected = !avatarView.isSelected
            adapter.onChoiceToggled(
                originPos,
                groupIndex,
                choicePos,
                avatarView.isSelected
            )
        }
    }

    /**
     * Loaded once per holder and reused as the placeholder for every avatar image.
     */
    private val placeholderDrawable = itemView.resources.getDrawableCompat(
        DrawableIds.avatarPlaceholder
    )

    /**
     * Used for payload rebinds: it updates selection and name but leaves the loaded image as it
     * is.
     */
    fun bindSelection(position: Int, groupIndex: Int, choicePos: Int, choice: Choice?, isSel: Boolean) {
        bindInternal(
            originPos = position,
            groupIndex = groupIndex,
            choicePos = choicePos,
            choice = choice,
            isSel = isSel,
            loadAvatar = false
        )
    }

    fun bind(position: Int, groupIndex: Int, choicePos: Int, choice: Choice?, isSel: Boolean) {
        bindInternal(
            originPos = position,
            groupIndex = groupIndex,
            choicePos = choicePos,
            choice = choice,
            isSel = isSel,
            loadAvatar = true
        )
    }

    fun bindInternal(
        originPos: Int,
        groupIndex: Int,
        choicePos: Int,
        choice: Choice?,
        isSel: Boolean,
        loadAvatar: Boolean
    ) {
        this.groupIndex = groupIndex
        this.choicePos = choicePos
        this.originPos = originPos
        // Padding cells are hidden and made unclickable. A later bind with a choice attaches the
        // listener again, which on Android also makes the view clickable.
        if (choice == null) {
            avatarView.isClickable = false
            avatarView.hide()
            return
        }
        avatarView.isSelected = isSel
        avatarView.setName(choice.name)
        avatarView.setOnClickListener(clickListener)
        if (loadAvatar) {
            avatarView.loadImage(
                choice.url,
                placeholderDrawable
            )
        }
        avatarView.show()
    }
}
