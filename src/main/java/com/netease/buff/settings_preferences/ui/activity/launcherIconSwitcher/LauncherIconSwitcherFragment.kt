package com.netease.buff.settings_preferences.ui.activity.launcherIconSwitcher

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import extensions.dp

/**
 * Lists the app's launcher entries (the launcher activity and its aliases, each with its own
 * icon) and keeps the picked one as the only enabled entry, so the home screen shows its icon.
 */
class LauncherIconSwitcherFragment : Fragment() {

    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
    }

    /** The launcher entries of this app, disabled ones included. */
    private fun launcherEntries(): List<ResolveInfo> {
        val context = requireContext()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        return context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS)
    }

    private fun ResolveInfo.component(): ComponentName = ComponentName(activityInfo.packageName, activityInfo.name)

    /** Whether [info]'s entry is on: set on by the app, or on by default in the manifest. */
    private fun isEnabled(info: ResolveInfo): Boolean {
        return when (requireContext().packageManager.getComponentEnabledSetting(info.component())) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> info.activityInfo.enabled
            else -> false
        }
    }

    private fun render() {
        val context = requireContext()
        val pm = context.packageManager
        list.removeAllViews()
        val entries = launcherEntries()
        val padding = context.dp(16)
        val iconSize = context.dp(40)
        entries.forEach { info ->
            val row = CheckedTextView(context).apply {
                text = info.loadLabel(pm)
                gravity = Gravity.CENTER_VERTICAL
                compoundDrawablePadding = padding
                setPadding(padding, padding, padding, padding)
                isChecked = isEnabled(info)
                val icon = info.loadIcon(pm)
                icon.setBounds(0, 0, iconSize, iconSize)
                setCompoundDrawables(icon, null, null, null)
                setCheckMarkDrawable(android.R.drawable.btn_radio)
                setOnClickListener { select(info, entries) }
            }
            list.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /** Enables [chosen]'s entry and disables the others, then shows the new choice. */
    private fun select(chosen: ResolveInfo, entries: List<ResolveInfo>) {
        val pm = requireContext().packageManager
        pm.setComponentEnabledSetting(chosen.component(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        entries.filter { it.component() != chosen.component() }.forEach {
            pm.setComponentEnabledSetting(it.component(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
        render()
    }
}
