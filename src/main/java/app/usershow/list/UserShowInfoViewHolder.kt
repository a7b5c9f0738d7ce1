/*
 * Holds the extra grid cell, which opens the edit screen for the show last passed to
 * setUserShowItem. The click listener is set once in init and reads that stored item, so
 * setUserShowItem must run before the cell can be tapped.
 */
package app.usershow.list

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.usershow.modify.UserShowModifyActivity
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.netease.buff.databinding.UserShowItemBinding
import extensions.onClick

class UserShowInfoViewHolder(
    private val binding: UserShowItemBinding,
    private val launchable: ActivityLaunchable
) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var userShowData: DisplayUserShowItem

    init {
        binding.root.onClick {
            
            UserShowModifyActivity.Companion.launch(launchable, userShowData, userShowData.userShow.game, 0)
        }
    }

    fun setUserShowItem(userShowItem: DisplayUserShowItem) {
        this.userShowData = userShowItem
    }

}
