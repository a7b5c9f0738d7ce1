/*
 * Shows one news item whose id and display options come from the "_arg" intent extra, either from
 * a news object embedded in that extra or by fetching it by id. Both sources end in
 * showNewsContent, which records the item as currentNews and puts an article or snippet fragment
 * into the container. On the fetch path, a loading job shows the spinner only if the reply takes
 * over a second, and both handled results cancel it. onStart and onStop time the visit, and onStop
 * reports it under a page chosen by currentNews's type.
 */
package com.netease.buff.news.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import com.netease.buff.R
import app.endpoints.OkResult
import com.netease.buff.core.router.NewsRouter
import app.news2.ArticleDetailFragment
import browsing.BrowsingHistoryRequest
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import res.StringRes
import extensions.exhaustive
import extensions.hide as hideThis
import kotlinx.coroutines.launch
import extensions.show as showThis
import com.netease.buff.databinding.NewsDetailBinding
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.model.NewsType
import com.netease.buff.news.network.response.NewsDetailResponse
import news.request.NewsDetailRequest
import com.netease.buff.news.ui.list.NewsSnippetFragment
import browsingmodel.BrowsingType
import tracking.PageName as EntryPage
import tracking.EntryTracker
import ui.dialog.DelayHelper
import ui.dialog.FormEncoder

class NewsDetailActivity : BuffActivity() {

    companion object {

        /**
         * Returns null when the extra is absent, is not NewsRouter.Args, or carries no newJson.
         */
        fun parseNews(intent: Intent): BuffNews? {
            return (intent.getSerializableExtra("_arg") as? NewsRouter.Args)?.let { newJson ->
                newJson.newJson?.let {
                    FormEncoder.instance.json().fromJson<BuffNews>(it, BuffNews::class.java, false, false)
                }
            }
        }
    }

    override val pvTitleRes = StringRes.newsDetailTitle

    /**
     * Stays 0 until the posted update from onStart runs, and onStop subtracts it from the current
     * elapsed-realtime clock.
     */
    private var resumeElapsedMillis: Long = 0

    private lateinit var binding : NewsDetailBinding

    /**
     * Assigned only inside showNewsContent's runOnResume block, and onStop and onBackPressed
     * branch on its type. Null means no content has been shown yet.
     */
    private var currentNews: BuffNews? = null

    /**
     * Throws if the "_arg" extra is missing, is not NewsRouter.Args, or has no id, so every
     * launch must supply an id.
     */
    private val idProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.id!! }
    private val newsId by idProvider

    /**
     * Falls back to the persisted current game when the extra carries no game.
     */
    private val sourceProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.game ?: PersistentConfig.currentGame }
    private val sourceId by sourceProvider

    private val newsProvider = lazy { parseNews(intent) }
    /**
     * Non-null when the launch embedded the news JSON, which lets onCreate skip the network
     * request.
     */
    val news by newsProvider

    private val titleProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.title }
    private val title by titleProvider

    /**
     * Defaults to false when the extra or its flag is absent, while readFlag below defaults to
     * true.
     */
    private val commentsFlagProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.commentsFlag ?: false }
    private val commentsFlag by commentsFlagProvider

    /**
     * A null category makes articles open on the CONTENT tab.
     */
    private val categoryProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.category }
    val category by categoryProvider

    private val readFlagProvider = lazy { (intent?.getSerializableExtra("_arg") as? NewsRouter.Args)?.readFlag ?: true }
    val readFlag by readFlagProvider

    // Shows the loading view only when the content has not arrived within a second
    private val loadingJobProvider = lazy {
        launch {
            DelayHelper.delay(1000L)
            binding.statusView.showLoading()
        }
    }
    /**
     * The coroutine is launched on the first read of this property, so only the fetch path ever
     * starts the one-second timer.
     */
    private val loadingJob by loadingJobProvider
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewsDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setTitle(StringRes.newsDetailTitle)

        // Removes every BaseFragment the manager already holds, such as ones restored after
        // recreation, and commits synchronously so the fragment added later is alone in the
        // container.
        supportFragmentManager.let {fragmentManager ->
            val fragmentList = fragmentManager.fragments
            fragmentManager.beginTransaction()?.apply {
                fragmentList.forEach {  fragment->
                    if (fragment is BaseFragment) {
                        remove(fragment)
                    }
                }
            }?.commitNow()
        }

        //首次加载
        BrowsingHistoryRequest.submit(this, BrowsingType.ARTICLE, newsId,PersistentConfig.currentGame)
        // An embedded news object is shown directly, with no loading job and no request.
        if (news != null) {
            showNewsContent(news!!)
        } else {
            // Reading loadingJob here starts the timer, and the join runs in its own coroutine, so
            // it does not hold up fetchNewsDetail.
            launch {
                loadingJob.join()
            }
            fetchNewsDetail()
            // A retry reissues the request but reuses the same lazily created loadingJob, so it
            // does not restart the delayed spinner.
            binding.statusView.setOnRetryListener {
                fetchNewsDetail()
            }
        }
    }

    /**
     * Sends the request in the activity's coroutine scope. Success shows the toolbar and the
     * content, and a MessageResult shows its message and hides the toolbar. Both cancel the
     * pending loading job, so a reply within a second never shows the spinner.
     */
    fun fetchNewsDetail() = launch {
        when (val result = NewsDetailRequest(newsId).seed()) {
            is OkResult<*> -> {
                binding.toolbar.showThis()
                (result as OkResult<NewsDetailResponse>).let { res ->
                    loadingJob.cancel()
                    // The response's nested data payload is converted to BuffNews before it is
                    // displayed.
                    showNewsContent(res.data.data.toBuffNews())
                }
            }
            is MessageResult -> {
                loadingJob.cancel()
                binding.statusView.setFailed(result.message)
                binding.toolbar.hideThis()
            }
        }
    }

    fun showNewsContent(newContent: BuffNews) {
        runOnResume {
            currentNews = newContent
            when (newContent.type) {
                NewsType.ARTICLE -> {
                    binding.statusView.hideLoading()
                    supportFragmentManager.beginTransaction().apply {
                        // replace drops whatever fragment is already in newsContainer, so a second
                        // call still leaves one detail fragment.
                        replace(R.id.newsContainer,
                            ArticleDetailFragment.newInstance(
                                newContent.id,
                                newContent,
                                category ?: NewsRouter.ArticleDetailTab.CONTENT,
                                title
                            )
                        )
                        commit()
                    }
                }
                NewsType.SNIPPET,
                NewsType.VIDEO_SNIPPET-> {
                    binding.statusView.hideLoading()
                    // Snippet types log an entry event and a view event under the flash-news page,
                    // and articles log neither here.
                    EntryTracker.trackEntry(EntryPage.DISCOVERY_FLASH_NEWS.value, newContent.id, newContent.type.value)
                    EntryTracker.trackView( EntryPage.DISCOVERY_FLASH_NEWS.value,newContent.id, newContent.type.value, "view")
                    supportFragmentManager.beginTransaction().apply {
                        replace(R.id.newsContainer,
                                    NewsSnippetFragment.newInstance(
                                    newContent.id,
                                    sourceId,
                                    newContent,
                                    title,
                                    commentsFlag,
                                    readFlag
                                )
                            )
                        commit()
                    }
                }
            }.exhaustive
        }
    }


    //首次进入计时
    override fun onStart() {
        super.onStart()
        // The start time is taken in a decorView post queued from the runOnResume block, not at
        // the moment onStart runs.
        runOnResume {
            window.decorView.post {
                resumeElapsedMillis = SystemClock.elapsedRealtime()
            }
        }
    }

    //离开页面时计时
    override fun onStop() {
        super.onStop()
        val now = SystemClock.elapsedRealtime()
        // Example: a start at 10,000 ms and a stop at 13,500 ms gives 3.5 seconds, sent as the
        // string "3.5".
        val duration = ((now - resumeElapsedMillis).toFloat() ) / 1000

        // Snippet types report under the flash-news page and articles under the article page. Each
        // report passes newsId rather than currentNews.id.
        when (currentNews?.type) {
            NewsType.SNIPPET -> EntryTracker.trackDuration(EntryPage.DISCOVERY_FLASH_NEWS.value, duration.toString(), newsId, NewsType.SNIPPET.value)
            NewsType.VIDEO_SNIPPET -> EntryTracker.trackDuration(EntryPage.DISCOVERY_FLASH_NEWS.value, duration.toString(), newsId, NewsType.VIDEO_SNIPPET.value)
            NewsType.ARTICLE -> EntryTracker.trackDuration(EntryPage.DISCOVERY_ARTICLE.value, duration.toString(), newsId, NewsType.ARTICLE.value)
            // Nothing was shown, so no duration is tracked.
            null -> {}
            else -> {
                binding.statusView.setFailed("unknown news type")
            }
        }
    }
    override fun onBackPressed() {
        if (currentNews?.type == NewsType.ARTICLE) {
            // Asks each ArticleDetailFragment in turn, and none() stops at the first one that
            // returns true. The activity goes back only when no fragment consumes the press.
            if (supportFragmentManager.fragments.none { (it as? ArticleDetailFragment)?.onBackPressed() == true }) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
