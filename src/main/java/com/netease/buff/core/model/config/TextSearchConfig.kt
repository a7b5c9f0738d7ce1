/*
 * Holds search settings read from JSON through Moshi-generated adapters and resolves three kinds
 * of lookup for a scene and game: direct-search jumps, candidate suggestions and an input hint.
 * Each lookup first maps the SceneType id to a key through one of the scene-to-key maps, then
 * reads that key's scene data and filters it by regex match and by per-game life span. Entry keys
 * are then resolved through Entries. A missing map or key at any step gives null or an empty list
 * rather than an error.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import util.toRegexOrNull

@JsonClass(generateAdapter = true)
data class TextSearchConfig(
    @Json(name = "candidate_keys")
    val sceneToCandidateKey: Map<String, String>? = null,
    @Json(name = "hint_keys")
    val sceneToHintKey: Map<String, String>? = null,
    @Json(name = "direct_search_keys")
    val directSearchKey: Map<String, String>? = null,
    @Json(name = "candidates")
    val candidates: Map<String, SceneCandidates>? = null,
    @Json(name = "hints")
    val hints: Map<String, SceneHints>? = null,
    @Json(name = "entries")
    val entries: Entries? = null,
    @Json(name = "candidate_specs")
    val candidateSpecs: Map<String, CandidateSpec>? = null,
    @Json(name = "direct_searches")
    val directSearches: Map<String, SceneDirectSearches>? = null
) {

    /**
     * The id strings are the keys read from the scene-to-key maps and from the by_type map in
     * Entries.
     */
    enum class SceneType(override val id: String): Identifiable<String> {

        HOME("home"),
        DISCOVERY("discovery")
    }

    data class Candidate(
        val displayText: String,
        val entry: Entry?
    )

    data class HintResult(
        val hint: String?,
        val entry: Entry?
    )

    @JsonClass(generateAdapter = true)
    data class SceneCandidates(
        @Json(name = "rules")
        val rules: List<MatchRule>
    )

    @JsonClass(generateAdapter = true)
    data class MatchRule(
        @Json(name = "matchers")
        val matcherRegexRaw: List<String>,
        @Json(name = "candidates")
        val candidateSpecKeys: List<String>,
        @Json(name = "end_matching")
        val endMatcher: Boolean = false,
        @Json(name = "life_span")
        val lifeSpan: LifeSpanConfig? = null
    ) {

        // Invalid patterns are skipped
        val patterns: List<Regex> by lazy {
            // Built on first access and then reused, so each raw pattern is compiled at most once
            // per rule instance.
            matcherRegexRaw.mapNotNull {
                it.toRegexOrNull(RegexOption.IGNORE_CASE)
            }
        }

        fun matches(userInput: String, gameId: String): Boolean {
            // The life span is checked before any pattern, so a rule outside its span never
            // matches even when its pattern does; a null lifeSpan counts as always in span.
            if (!isInLifeSpan(gameId)) return false
            // Regex.matches needs the whole input to match, not a substring, ignoring case; one
            // matching pattern is enough, and an empty or all-invalid list never matches.
            patterns.forEach { pattern ->
                if (pattern.matches(userInput)) return true
            }
            return false
        }

        fun isInLifeSpan(gameId: String): Boolean {
            return lifeSpan?.isAvailableFor(gameId) ?: true
        }
    }

    @JsonClass(generateAdapter = true)
    data class Entries(
        @Json(name = "by_type")
        val byType: Map<String, Map<String, Entry>>? = null,
        @Json(name = "default")
        val defaults: Map<String, Entry>? = null
    ) {

        fun find(type: SceneType, entryKey: String?): Entry? {
            // A null key cannot be looked up, so specs without an entry_key resolve to no entry.
            if (entryKey == null) return null

            // The scene-specific map is tried first, so for HOME and key "x", byType["home"]["x"]
            // wins over defaults["x"] when both exist.
            byType?.let { map ->
                map[type.id]?.let { mapEntries ->
                    mapEntries[entryKey]?.let { entry ->
                        return entry
                    }
                }
            }

            defaults?.let { map ->
                map[entryKey]?.let { entry ->
                    return entry
                }
            }

            return null
        }
    }

    @JsonClass(generateAdapter = true)
    data class CandidateSpec(
        @Json(name = "display")
        val displayText: String,
        @Json(name = "entry_key")
        val entryKey: String? = null,
        @Json(name = "life_span")
        val lifeSpan: LifeSpanConfig? = null
    ) {

        /**
         * With no lifeSpan the spec is available for every game.
         */
        fun isAvailable(gameId: String): Boolean {
            return lifeSpan?.isAvailableFor(gameId) ?: true
        }
    }

    @JsonClass(generateAdapter = true)
    data class SceneHints(
        @Json(name = "hints")
        val hints: List<HintSpec>? = null
    )

    @JsonClass(generateAdapter = true)
    data class HintSpec(
        @Json(name = "display")
        val displayText: String? = null,
        @Json(name = "entry_key")
        val entryKey: String? = null,
        @Json(name = "life_span")
        val lifeSpan: LifeSpanConfig? = null
    ) {

        fun isAvailable(gameId: String): Boolean {
            return lifeSpan?.isAvailableFor(gameId) ?: true
        }
    }

    @JsonClass(generateAdapter = true)
    data class SceneDirectSearches(
        @Json(name = "ds")
        val directSearches: List<DirectSearchSpec>
    ) {

        fun findEntryKey(input: String, gameId: String): String? {
            // Specs are tried in list order and the first match wins, so an earlier spec shadows
            // any later overlapping one.
            directSearches.forEach { spec ->
                if (spec.matches(input, gameId)) return spec.entryKey
            }
            return null
        }
    }

    @JsonClass(generateAdapter = true)
    data class DirectSearchSpec(
        @Json(name = "content")
        val contentPatternsRaw: List<String>,
        @Json(name = "entry_key")
        val entryKey: String,
        @Json(name = "life_span")
        val lifeSpan: LifeSpanConfig? = null
    ) {

        // Invalid patterns are skipped
        @Json(ignore = true)
        val contentPatterns: List<Regex> by lazy {
            contentPatternsRaw.mapNotNull {
                it.toRegexOrNull(RegexOption.IGNORE_CASE)
            }
        }

        fun matches(input: String, gameId: String): Boolean {
            if (!isInLifeSpan(gameId)) return false
            contentPatterns.forEach { pattern ->
                if (pattern.matches(input)) return true
            }
            return false
        }

        fun isInLifeSpan(gameId: String): Boolean {
            return lifeSpan?.isAvailableFor(gameId) ?: true
        }
    }

    /**
     * All four steps must succeed; for example, an input that matches no spec in the scene returns
     * null before Entries is consulted.
     */
    fun findEntry(type: SceneType, input: String, gameId: String): Entry? {
        val key = directSearchKey?.get(type.id) ?: return null
        val scene = directSearches?.get(key) ?: return null
        val entryKey = scene.findEntryKey(input, gameId) ?: return null
        return entries?.find(type, entryKey)
    }

    fun findCandidates(type: SceneType, userInput: String, gameId: String): List<Candidate> {
        val key = sceneToCandidateKey?.get(type.id) ?: return emptyList()
        val rules = candidates?.get(key)?.rules ?: return emptyList()

        val matchedSpecs = mutableListOf<CandidateSpec>()

        // Rules are checked in list order, and output follows rule order, then key order within
        // each rule; a spec listed by two matching rules is added twice.
        for (rule in rules) {
            if (rule.matches(userInput, gameId)) {
                for (id in rule.candidateSpecKeys) {
                    val spec = candidateSpecs?.get(id)
                    // Unknown keys and specs outside their span are dropped, but the rule still
                    // counts as matched and can still end matching.
                    if (spec != null && spec.isAvailable(gameId)) {
                        matchedSpecs.add(spec)
                    }
                }
                // A matching rule flagged as end stops any further rules
                if (rule.endMatcher) break
            }
        }

        // A candidate is kept even when its entry resolves to null, so the display text is always
        // returned.
        return matchedSpecs.map { spec ->
            Candidate(
                displayText = spec.displayText,
                entry = entries?.find(type, spec.entryKey)
            )
        }
    }

    fun findHint(type: SceneType, gameId: String): HintResult? {
        val key = sceneToHintKey?.get(type.id) ?: return null
        val scene = hints?.get(key) ?: return null
        // Only the first hint in list order that is available for the game is used; its text and
        // entry may each still be null.
        val spec = scene.hints?.firstOrNull { it.isAvailable(gameId) } ?: return null
        return HintResult(
            hint = spec.displayText,
            entry = entries?.find(type, spec.entryKey)
        )

    }
}
