/*
 * Builds the news-related API URLs by passing fixed paths to ApiUrlBuilder. Methods that take an
 * id insert it into the path as given.
 */
package app.news

import com.netease.buff.core.ApiUrlBuilder

object NewsUrls {

  fun topicV2Url(id: String): String {
    // For example, id "42" gives the path /api/news/topic/v2/42 before it is passed to buildUrl.
    return ApiUrlBuilder.buildUrl("/api/news/topic/v2/$id")
  }

  fun authorUrl() = ApiUrlBuilder.buildUrl("/api/news/author")

  /** The discovery feed (and its search). */
  fun finderUrl() = ApiUrlBuilder.buildUrl("/api/news/finder")

  fun bannerUrl() = ApiUrlBuilder.buildUrl("/api/index/banner")

  fun bookmarkUrl() = ApiUrlBuilder.buildUrl("/account/api/bookmark/article/v2")

  fun browseLogUrl() = ApiUrlBuilder.buildUrl("/account/api/browse_log/article")

  fun topicUrl() = ApiUrlBuilder.buildUrl("/api/news/topic")

  fun videosUrl() = ApiUrlBuilder.buildUrl("/api/news/videos")

  /** Counts a play of a snippet's video. */
  fun videoPlayUrl() = ApiUrlBuilder.buildUrl("/api/news/video/play")

  fun createBlogUrl() = ApiUrlBuilder.buildUrl("/api/news/blog/create")

  fun articleUrl(id: String) = ApiUrlBuilder.buildUrl("/api/news/$id")

  fun articleV3Url(id: String) = ApiUrlBuilder.buildUrl("/api/news/v3/$id")

  /**
   * This is the one path built with buildUrlWithFlag rather than buildUrl. The id is inserted
   * unchanged, so "42" gives /news/m/42.
   */
  fun mobileNewsUrl(id: String): String {
    return ApiUrlBuilder.buildUrlWithFlag("/news/m/$id")
  }
}
