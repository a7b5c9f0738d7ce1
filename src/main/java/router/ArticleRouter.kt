package router

import androidx.core.os.bundleOf
import com.netease.buff.discovery.finder.ui.activity.DiscoveryUserArticlesFragment
import com.netease.buff.discovery.finder.ui.activity.DiscoveryUserSnippetFragment
import navigation.UserArticlesPage

/** Makes the article and snippet lists of one author, for the tabs of a user page. */
object ArticleRouter {

    fun userArticlesFragment(userId: String) = DiscoveryUserArticlesFragment().apply {
        arguments = bundleOf("_arg" to UserArticlesPage.Args(userId))
    }

    fun userSnippetsFragment(userId: String) = DiscoveryUserSnippetFragment().apply {
        arguments = bundleOf("_arg" to UserArticlesPage.Args(userId))
    }
}
