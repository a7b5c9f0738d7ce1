package viewholders

import androidx.recyclerview.widget.RecyclerView
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.databinding.Dota2WikiHeroItemBinding
import com.netease.buff.discovery.wiki.dota2.network.response.Dota2WikiResponse
import extensions.loadImage
import util.launchable
import util.setClickAction

/**
 * A hero of the Dota 2 wiki ([wiki]'s heroes): portrait and name; a tap opens the hero's page.
 */
class Dota2WikiHeroViewHolder(
    private val binding: Dota2WikiHeroItemBinding,
    private val wiki: Dota2WikiResponse.Dota2Wiki
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(hero: Dota2WikiResponse.Hero) {
        binding.name.text = hero.name
        binding.icon.loadImage(hero.iconUrl)
        binding.root.setClickAction {
            Dota2WikiNavigator.startHeroDetail(binding.root.context.launchable(), name = hero.name)
        }
    }
}
