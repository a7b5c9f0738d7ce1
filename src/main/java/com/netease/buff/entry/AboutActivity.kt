package com.netease.buff.entry

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import hosts.BuffHosts
import app.binding.NavigationPageBinding
import extensions.applyLinkStyle
import extensions.join
import extensions.setLinkClick
import ui.dialog.AppInfo
import ui.dialog.HighlightTextFormatter
import listener.ThrottledClickListener
import com.netease.buff.R
import java.util.Calendar
import kotlin.math.max

class AboutActivity : BuffActivity() {

    companion object {
        /**
         * Builds an explicit intent for this activity; launch uses it with the launchable's own
         * context and null as the second argument.
         */
        fun createIntent(context: Context) = Intent(context, AboutActivity::class.java)

        fun launch(launchable: ActivityLaunchable) = launchable.startLaunchableActivity(createIntent(launchable.launchableContext), null)
    }

    override val pvTitleRes: Int = R.string.global_about

    /**
     * Assigned in onCreate, so reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: NavigationPageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NavigationPageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.footerText.apply {
            text = agreementText
            // Without a LinkMovementMethod the clickable spans in the footer would show but ignore
            // taps.
            movementMethod = LinkMovementMethod()
        }

        binding.hintText.text = versionName
        binding.subtitleText.text = BuffHosts.current().host()
        binding.subtitleText.setOnClickListener(object : ThrottledClickListener(1000) {
            override fun onClick(v: View) {
                // The host is read again at click time, so the page opened is the base URL of
                // whichever host is current then, launched 100 ms later through the view's message
                // queue.
                binding.subtitleText.postDelayed({
                    WebActivity.launch(this@AboutActivity, url = BuffHosts.current().baseUrl, title = "")
                }, 100L)
            }
        })
        binding.icpInfo.apply {
            applyLinkStyle()
            setLinkClick {
                WebActivity.launch(this@AboutActivity, url = "https://beian.miit.gov.cn/", title = "")
            }

        }

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The year never drops below 2023: a device clock reading 2021 still shows 2023, while
        // 2025 shows 2025.
        binding.titleText.text = getString(R.string.copyright_info_template, max(2023, currentYear))
    }

    /**
     * Each read builds a fresh SpannableStringBuilder, so repeated reads never share spans.
     */
    val agreementText: CharSequence?
        get() = buildAgreementText()

    fun buildAgreementText(): CharSequence {
        val builder = SpannableStringBuilder()
        // Appends three title and URL pairs, two titles from resources and one literal; every
        // click is routed to openWebPage with that pair.
        HighlightTextFormatter.appendLinks(builder, resources, listOf(
                getString(R.string.about_user_agreement) to "https://market.example/static/help/%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html",
                getString(R.string.about_privacy_agreement) to "https://market.example/static/help/privacy_policy.html",
                "租赁服务协议" to "https://market.example/market/m/rent_agreement",
        ), onClick = { title, url ->
            openWebPage(title, url)
        })

        return builder
    }

    val versionName: String get() {
        val name = AppInfo.versionName
        val parts = name.split(".")
        return if (parts.size != 4) name else join(".", parts.subList(0, 3))
    }

    fun openWebPage(title: String, url: String) {
        WebActivity.launch(this, url = url, title = title)
    }
}
