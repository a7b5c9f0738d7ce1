package com.netease.buff.theme

import androidx.annotation.DrawableRes
import com.netease.buff.R

/**
 * The app's themes: light or dark, each plain, classic or decorated (the light one also in a
 * festive and a seasonal dress). [value] is the stored name; [headerImageResId] is the wallet
 * icon of the user centre's header.
 */
enum class ThemeState(val value: String, @DrawableRes val headerImageResId: Int) {
    Light("light", R.drawable.ic_user_wallet),
    LightClassic("light_classic", R.drawable.ic_user_wallet),
    LightDecorated("light_decorated", R.drawable.ic_user_wallet),
    LightFestive("light_festive", R.drawable.ic_user_wallet),
    LightSeasonal("light_seasonal", R.drawable.ic_user_wallet),
    Dark("dark", R.drawable.ic_user_wallet),
    DarkClassic("dark_classic", R.drawable.ic_user_wallet),
    DarkDecorated("dark_decorated", R.drawable.ic_user_wallet)
}
