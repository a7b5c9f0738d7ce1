/*
 * Hosts GoodsBargainsFragment for one goods id and game, passed as the "gid" and "game" extras.
 * onCreate reads both from the saved state when present, otherwise from the intent, and then puts
 * the fragment in the container. onSaveInstanceState writes them back under the same keys, so a
 * recreated activity finds them again.
 */
package com.netease.buff.bargain.ui.detail

import com.netease.buff.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

class GoodsBargainsActivity : BuffActivity() {
    companion object Launcher {

        private val FRAGMENT_TAG = GoodsBargainsFragment::class.java.canonicalName

        fun createIntent(context: Context, goodsId: String, game: String): Intent {
            val intent = Intent(context, GoodsBargainsActivity::class.java)
            intent.putExtra("gid", goodsId)
            intent.putExtra("game", game)
            return intent
        }

        fun launch(launchable: ActivityLaunchable, goodsId: String, game: String, requestCode: Int? = null) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, goodsId, game), requestCode)
        }

    }

    /**
     * After recreation the fragment manager may already hold this fragment under FRAGMENT_TAG, so
     * it is reused; a new one needs goodsId and game to be set first.
     */
    private val fragment: Fragment by lazy {
        supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) ?: GoodsBargainsFragment.newInstance(goodsId, game)
    }

    private lateinit var goodsId: String
    private lateinit var game: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_goods_bargains)

        // Both !! throw if the chosen bundle lacks the keys.
        goodsId = getBundleString("gid", (savedInstanceState ?: intent.extras)!!)!!
        game = getBundleString("game", (savedInstanceState ?: intent.extras)!!)!!

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment, FRAGMENT_TAG)
        }.commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("gid", goodsId)
        outState.putString("game", game)
    }

    private fun getBundleString(key: String, bundle: Bundle): String? = bundle.getString(key)

}
