package observer

import com.netease.buff.entry.BottomNavigationView
import com.netease.buff.theme.ThemeProvider

/** Gives the bottom bar the labels of the theme in use. */
object ThemeObserver {

    fun register(view: BottomNavigationView) {
        view.setTabTextByTheme(ThemeProvider.current())
    }
}
