/*
 * Supplies the endpoint URLs of the topic feature: bookmarked posts and clearing invalid
 * bookmarks, the topic index, posts and their changes, the browse log and recommendations. Each
 * function passes one fixed path to ApiUrlBuilder.buildUrl on every call, with no parameters and
 * no stored state.
 */
package account.topic.api

import com.netease.buff.core.ApiUrlBuilder

/**
 * Bookmark and browse-log paths sit under /account/api/ and the rest under /api/topic/; topicUrl
 * is the only path that ends in a slash.
 */
internal object TopicUrls {

    /**
     * 收藏的话题.
     * */
    fun socialTopicPostsUrl() = ApiUrlBuilder.buildUrl("/account/api/bookmark/social_topic_posts")

    /**
     * 删除无效收藏.
     * */
    fun clearInvalidBookmarkUrl() = ApiUrlBuilder.buildUrl("/account/api/bookmark/social_topic_posts/clear_invalid")

    /**
     * 话题首页信息.
     * */
    fun topicIndexInfoUrl() = ApiUrlBuilder.buildUrl("/api/topic/index_info")

    /**
     * 话题.
     * */
    fun topicUrl() = ApiUrlBuilder.buildUrl("/api/topic/")

    /**
     * 你的发言.
     * */
    fun myTopicPostsUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/my")

    /**
     * 浏览记录.
     * */
    fun browseLogTopicUrl() = ApiUrlBuilder.buildUrl("/account/api/browse_log/topic")

    /**
     * 改变发言状态.
     * */
    fun changePostStateUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/change_state")

    /**
     * 发言详情.
     * */
    fun postDetailUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/detail")

    /**
     * 发言.
     * */
    fun postsUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts")

    /**
     * 修改发言.
     * */
    fun modifyPostUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/modify")

    /**
     * 创建发言.
     * */
    fun createPostUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/create")

    /**
     * 创建预览.
     * */
    fun createPreviewUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/create/preview")

    /**
     * 推荐.
     * */
    fun recommendPostsUrl() = ApiUrlBuilder.buildUrl("/api/topic/posts/recommend")
}
