/*
 * Converts BookmarkedNews to and from a JSON object with four required keys. fromJson matches each
 * key to an index through the options table and decodes the value with the adapter for that field.
 * Unknown keys are skipped, but an explicit null or a missing required key raises an error naming
 * both the property and the JSON key. toJson writes the four keys in a fixed order and rejects a
 * null value.
 */
package com.netease.buff.bookmark.model

import com.netease.buff.news.model.News
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * result := JsonObject(
 *
 *   "news" := News,
 *
 *   "created_at" := Long,
 *
 *   "type" := String,
 *
 *   "target_id" := String
 * )
 * ```
 */
class BookmarkedNewsJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarkedNews>() {
  /**
   * selectName returns the position in this list, so the order here must match the 0 to 3 branches
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("news",
      "created_at",
      "type",
      "target_id")

  private val newsAdapter: JsonAdapter<News> = moshi.adapter(News::class.java, emptySet(), "news")

  /**
   * Uses the primitive long adapter, so a JSON null here is read as null and rejected.
   */
  private val createdTimeSecondsAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "createdTimeSeconds")

  /**
   * One String adapter serves both "type" and "target_id".
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  override fun fromJson(reader: JsonReader): BookmarkedNews {
    // Each local starts null so that a missing key can be detected after the loop. If a key
    // appears twice, the later value overwrites the earlier one.
    var news: News? = null
    var createdTimeSeconds: Long? = null
    var type: String? = null
    var articleId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> news = newsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("news", "news",
            reader)
        1 -> createdTimeSeconds =
            createdTimeSecondsAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("createdTimeSeconds", "created_at", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> articleId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("articleId", "target_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue discards the whole value, including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each required key is checked here. For example, an object that has news, created_at and type
    // but no target_id throws missingProperty for articleId.
    var result = BookmarkedNews(
        news = news ?: throw Util.missingProperty("news", "news", reader),
        createdTimeSeconds = createdTimeSeconds ?: throw Util.missingProperty("createdTimeSeconds",
            "created_at", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        articleId = articleId ?: throw Util.missingProperty("articleId", "target_id", reader)
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value_: BookmarkedNews?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes the keys in the same order as the options table.
    writer.beginObject()
    writer.name("news")
    newsAdapter.toJson(writer, value_.news)
    writer.name("created_at")
    createdTimeSecondsAdapter.toJson(writer, value_.createdTimeSeconds)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("target_id")
    stringAdapter.toJson(writer, value_.articleId)
    writer.endObject()
  }

  /**
   * The capacity of 36 exactly fits "GeneratedJsonAdapter(BookmarkedNews)": 21 characters for the
   * prefix, 14 for the name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(")
      append("BookmarkedNews")
      append(')')
  }
}
