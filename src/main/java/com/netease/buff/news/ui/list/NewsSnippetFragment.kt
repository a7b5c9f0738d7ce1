package com.netease.buff.news.ui.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.databinding.NewsSnippetFragmentBinding
import com.netease.buff.news.model.BuffNews
import news.ui.list.NewsItemViewHolder
import router.CommentRouter
import ui.dialog.FormEncoder

/**
 * The detail page of a flash snippet: the snippet as its feed row shows it, and its comments
 * below. Made by [newInstance] with the snippet itself.
 */
class NewsSnippetFragment : BaseFragment() {

    /** The "id" argument is required. */
    private val newsId by lazy { requireArguments().getString("id")!! }

    /** The "item" argument is required: the snippet as JSON. */
    private val news by lazy { FormEncoder.decode(requireArguments().getString("item")!!, BuffNews::class.java)!! }

    private val title by lazy { requireArguments().getString("title") }

    private lateinit var binding: NewsSnippetFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NewsSnippetFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title?.let { buffActivity.title = it }

        val row = NewsSnippetBinding.inflate(layoutInflater, binding.snippetRow, true)
        NewsItemViewHolder(buffActivity, row).bind(0, news)
        // On its own page the row does not open the snippet again; its comments are shown below.
        row.contentContainer.setOnClickListener(null)
        row.bottomBar.setOnCommentClick { }

        // The comments list is added once; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.commentsContainer, CommentRouter.createCommentList(CommentRouter.TargetType.ARTICLE, newsId))
                .commit()
        }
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
