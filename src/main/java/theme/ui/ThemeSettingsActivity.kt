/*
 * Lists the themes from ThemeManager as a two-column grid of previews and switches the app's theme
 * when one is tapped. The adapter hands each ThemePreviewViewHolder the pick method as its tap
 * callback, so a tap flows back through pick into ThemeManager, and then the whole grid is bound
 * again.
 */
package theme.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ActivityThemeSettingsBinding
import com.netease.buff.databinding.ThemePreviewBinding
import com.netease.buff.theme.ThemeItem
import com.netease.buff.theme.ThemeManager
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The theme screen (Entry `theme`): a preview of each theme; a tap on one makes it the theme in
 * use, and the screens that follow [ThemeManager] restyle.
 */
class ThemeSettingsActivity : BuffActivity() {

    companion object {
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) =
            launchable.startLaunchableActivity(Intent(launchable.launchableContext, ThemeSettingsActivity::class.java), requestCode)
    }

    private lateinit var binding: ActivityThemeSettingsBinding

    /**
     * Taken once, when the activity is built; the adapter's count and its positions both index
     * this list.
     */
    private val themes = ThemeManager.themes()

    private val adapter = object : RecyclerView.Adapter<ThemePreviewViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemePreviewViewHolder =
            ThemePreviewViewHolder(ThemePreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false), ::pick)

        override fun onBindViewHolder(holder: ThemePreviewViewHolder, position: Int) = holder.bind(themes[position])

        override fun getItemCount(): Int = themes.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityThemeSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(R.string.theme_settings_title)
        // Two previews per row.
        binding.list.layoutManager = GridLayoutManager(this, 2)
        binding.list.adapter = adapter
    }

    /** Makes [theme] the one in use; every preview's button then shows which one that is. */
    @SuppressLint("NotifyDataSetChanged")
    private fun pick(theme: ThemeItem) {
        // A tap on the theme already in use returns early, so nothing is reselected or redrawn.
        if (theme == ThemeManager.getCurrentTheme()) return
        ThemeManager.select(theme)
        // Every row is bound again, not just the tapped one, because the row of the previously
        // current theme must change too.
        adapter.notifyDataSetChanged()
    }
}
