package com.netease.buff.settings_preferences.ui.activity

import android.content.DialogInterface
import com.netease.buff.core.PersistentConfig
import kotlin.jvm.functions.Function2

/**
 * Marks the remark-setting hint as shown before running the action, whichever button [which]
 * names.
 */
internal class PositiveClickListener(private val action: () -> Unit) : Function2<DialogInterface, Int, Unit> {
    override fun invoke(dialog: DialogInterface, which: Int) {
        PersistentConfig.remarkSettingHintShown = true
        action.invoke()
    }
}
