package com.netease.buff.news.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.NewsSnippetFragmentBinding
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.ui.view.SnippetHeaderView
import router.CommentRouter
import ui.dialog.FormEncoder

/**
 * The detail page of a flash snippet: the snippet in full in a [SnippetHeaderView] (its author,
 * text, related goods, pictures or its video, which plays here muted while the page shows), and its
 * comments below. Made by [newInstance] with the snippet itself.
 */
class NewsSnippetFragment : BaseFragment() {

    /** The "id" argument is required. */
    private val newsId by lazy { requireArguments().getString("id")!! }

    /** The "item" argument is required: the snippet as JSON. */
    private val news by lazy { FormEncoder.decode(requireArguments().getString("item")!!, BuffNews::class.java)!! }

    private val title by lazy { requireArguments().getString("title") }

    private lateinit var binding: NewsSnippetFragmentBinding

    private lateinit var header: SnippetHeaderView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NewsSnippetFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title?.let { buffActivity.title = it }

        header = SnippetHeaderView(requireContext())
        binding.snippetRow.addView(header)
        header.bindNews(news, authorClickable = true)

        // The comments list is added once; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.commentsContainer, CommentRouter.createCommentList(CommentRouter.TargetType.ARTICLE, newsId))
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        header.playVideo()
    }

    override fun onPause() {
        header.stopVideo()
        super.onPause()
    }

    companion object {
        /**
         * [game] is the game the snippet was opened in; [commentsFlag] and [readFlag] are what the
         * detail screen was opened with (open at the comments, mark as read).
         */
        fun newInstance(id: String, game: String, news: BuffNews, title: String?, commentsFlag: Boolean, readFlag: Boolean): NewsSnippetFragment {
            return NewsSnippetFragment().apply {
                arguments = Bundle().also {
                    it.putString("id", id)
                    it.putString("game", game)
                    it.putString("item", FormEncoder.encode(news))
                    it.putString("title", title)
                    it.putBoolean("comments", commentsFlag)
                    it.putBoolean("read", readFlag)
                }
            }
        }
    }
}
