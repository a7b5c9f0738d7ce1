/*
 * Turns a goods' tag map, keyed by "exterior", "quality", "rarity", "type" and similar, into short
 * coloured labels for item cards, and answers yes/no questions about an item's kind from that same
 * map. GoodsTag is one deserialised tag, and its companion holds lookup tables of abbreviations
 * and localised names, several of them read from the application context. Most label builders go
 * through buildTags, with flags that choose long or abbreviated forms. The csgo asset-headline
 * path instead starts from full labels and shortens them step by step, measuring against an
 * AssetView after each step until they fit. Each label is a pair of text and colour int, with one
 * fixed colour used when a tag name has no entry in WearColorProvider's tables.
 */
package com.netease.buff.market.model

import android.content.Context
import appcontext.AppContextHolder
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.WearColorProvider
import com.netease.buff.market.view.goodsList.AssetView
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.netease.buff.R
import extensions.getColorCompat
import utils.lazyInit
import util.safeSubstring
import ue.UniqueIdentifiable
import ui.dialog.FieldValidator
import java.io.Serializable

/**
 * With the generated Moshi adapter, name is the only property without a default, so a tag with no
 * internal_name fails to parse, while a missing id or localized_name becomes null or the empty
 * string.
 */
@JsonClass(generateAdapter = true)
data class GoodsTag(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "internal_name")
    val name: String,
    @Json(name = "localized_name")
    val displayName: String = ""
) : UniqueIdentifiable, Serializable {

    companion object {
        /**
         * Consulted only when the special label is being shortened in buildCsgoAssetTags; names
         * that are not listed here are kept unchanged.
         */
        private val specialNameAliasesLazy = lazyInit { mapOf(
            Pair("Black Pearl", "Black")
        ) }
        /**
         * Short quality prefixes for tight layouts; "normal" maps to an empty string, so every
         * caller that skips blank names leaves it out.
         */
        private val qualityNamesLazy = lazyInit { mapOf(
            Pair("normal", ""),
            Pair("tournament", AppContextHolder.get().getString(R.string.qualityTournamentShort)),
            Pair("strange", "ST"),
            Pair("unusual", "★"),
            Pair("unusual_strange", "★ST")
        ) }
        /**
         * Long quality names, used first by buildCsgoAssetTags and by buildTags when csgoQualityAb
         * is false; "normal" is again empty and therefore never shown.
         */
        private val statTrakQualityNamesLazy = lazyInit { mapOf(
            Pair("normal", ""),
            Pair("tournament", AppContextHolder.get().getString(R.string.qualityTournament)),
            Pair("strange", "StatTrak™"),
            Pair("unusual", "★"),
            Pair("unusual_strange", "★StatTrak™")
        ) }
        /**
         * Keyed by rarity display name, not internal name, because buildTags looks it up with
         * rarityTag.displayName.
         */
        private val gradeAbbreviationsLazy = lazyInit { mapOf(
            Pair("普通级", "普通"),
            Pair("Base Grade", "BG"),
            Pair("High Grade", "HG"),
            Pair("Consumer Grade", "CG"),
            Pair("Industrial Grade", "IG"),
            Pair("Mil-Spec Grade", "MG")
        ) }
        /**
         * Keyed by internal wear name; getLocalizedName also looks up a tag's own name here.
         */
        private val wearCategoryNamesLazy = lazyInit {
            val context = AppContextHolder.get()
            mapOf(
                Pair("wearcategory0", context.getString(R.string.wearcategoryFN)),
                Pair("wearcategory1", context.getString(R.string.wearcategoryMW)),
                Pair("wearcategory2", context.getString(R.string.wearcategoryFT)),
                Pair("wearcategory3", context.getString(R.string.wearcategoryWW)),
                Pair("wearcategory4", context.getString(R.string.wearcategoryBS)),
                Pair("wearcategoryna", context.getString(R.string.wearcategoryNA))
            )
        }
        /**
         * Labels for the dota2 small card's quality tag, keyed by internal quality name; any other
         * quality falls back to a truncated display name.
         */
        private val autographLabelsLazy = lazyInit {
            val context = AppContextHolder.get()
            mapOf(
                Pair("autographed", context.getString(R.string.dota2Autographed)),
                Pair("tournament", context.getString(R.string.dota2TournamentAutographed))
            )
        }
        private val defaultRarityColorLazy = lazyInit { AppContextHolder.get().getColorCompat(R.color.defaultRarity) }

        private val specialNameAliases by specialNameAliasesLazy
        private val qualityNames by qualityNamesLazy
        private val statTrakQualityNames by statTrakQualityNamesLazy
        private val gradeAbbreviations by gradeAbbreviationsLazy
        private val wearCategoryNames by wearCategoryNamesLazy
        private val autographLabels by autographLabelsLazy
        /**
         * Matches runs of lowercase vowels only, so capital vowels survive truncateName.
         */
        private val vowelPattern by lazy { Regex("[aeiou]+") }

        // Drops the vowels before cutting the name down to the limit.
        private fun truncateName(name: String, limit: Int): String {
            // Names already within the limit come back unchanged, vowels included. Otherwise, for
            // example, truncateName("Tournament", 4) strips the vowels to "Trnmnt" and then keeps
            // "Trnm".
            if (name.length <= limit) return name
            return vowelPattern.replace(name, "").safeSubstring(0, limit)
        }

        /**
         * Looks only at the internal name of the "type" tag; a map without "type" gives false.
         */
        fun isStickerTool(tags: Map<String, GoodsTag>): Boolean {
            return tags["type"]?.name == "csgo_tool_sticker"
        }

        /**
         * A null map gives false; both appId "570" and a "type" tag named "socket_gem" are
         * required.
         */
        fun isSocketGem(appId: String, tags: Map<String, GoodsTag>?): Boolean {
            if (tags == null) return false
            return appId == "570" && tags["type"]?.name == "socket_gem"
        }

        /**
         * csgo wear, quality and wear-less rarity are all abbreviated; dota2 shows the full rarity
         * and no quality.
         */
        fun getCardTags(game: String, tags: Map<String, GoodsTag>): List<Pair<String, Int>> {
            return buildTags(game, tags, true, true, true, false)
        }

        /**
         * Same as getCardTags, except that dota2 truncates the rarity and adds a non-standard
         * quality.
         */
        fun getSmallCardTags(game: String, tags: Map<String, GoodsTag>): List<Pair<String, Int>> {
            return buildTags(game, tags, true, true, true, true)
        }

        /**
         * csgo wear and quality keep their long forms, and csgoRarityAbWithoutWear takes its false
         * default, so rarity is full too.
         */
        fun getPlainTags(game: String, tags: Map<String, GoodsTag>): List<Pair<String, Int>> {
            return buildTags(game, tags, false, false, dota2SmallCard = false)
        }

        /**
         * The tags an item shows after its goods' tags: the server's [tagText] (in the highlight
         * colour for a [specialFlag] goods) and the label of each of its [keychains].
         */
        fun build(tagText: String?, specialFlag: Boolean, keychains: List<AssetExtraKeyChain>?): List<Pair<String, Int>> {
            val resources = AppContextHolder.get()
            val tags = mutableListOf<Pair<String, Int>>()
            if (!tagText.isNullOrBlank()) {
                // The server text comes first, in the highlight colour only when specialFlag is
                // set.
                tags += tagText to resources.getColorCompat(if (specialFlag) R.color.highlight else R.color.text_secondary)
            }
            // Each keychain prefers label over text; blank or missing ones are dropped, and the
            // rest are appended in order after the server text.
            keychains?.mapNotNullTo(tags) { keychain ->
                (keychain.label ?: keychain.text)?.takeIf { it.isNotBlank() }?.let { it to resources.getColorCompat(R.color.buffBlue) }
            }
            return tags
        }

        fun buildTagLabels(
            game: String,
            tags: Map<String, GoodsTag>,
            assetInfo: AssetInfo,
            cdText: String?,
            colorBarColor: Int?,
            endTag: String?,
            ribbon: String?,
            bidEndTimeText: String? = null,
            assetViewForMeasure: AssetView
        ): List<Pair<String, Int>> {
            // For csgo this takes the measuring path; other games go to buildTags with wear and
            // quality abbreviation on, and dota2SmallCard is always false here.
            return buildAssetTags(
                game, tags, cdText = cdText, endTag = endTag, dota2SmallCard = false,
                assetInfo = assetInfo, colorBarColor = colorBarColor, ribbon = ribbon,
                bidEndTimeText = bidEndTimeText, assetViewForMeasure = assetViewForMeasure
            )
        }

        private fun buildAssetTags(
            game: String,
            goodsTags: Map<String, GoodsTag>,
            cdText: String?,
            endTag: String?,
            dota2SmallCard: Boolean,
            assetInfo: AssetInfo,
            colorBarColor: Int?,
            ribbon: String?,
            bidEndTimeText: String?,
            assetViewForMeasure: AssetView
        ): List<Pair<String, Int>> {
            // Only csgo uses cdText, colorBarColor, endTag, ribbon, bidEndTimeText and the
            // measuring view; other games ignore them.
            return when (game) {
                "csgo" -> buildCsgoAssetTags(goodsTags, assetInfo, cdText, colorBarColor, endTag, ribbon, bidEndTimeText, assetViewForMeasure)
                else -> buildTags(game, goodsTags, true, true, dota2SmallCard = dota2SmallCard)
            }
        }

        private fun buildCsgoAssetTags(
            goodsTags: Map<String, GoodsTag>,
            assetInfo: AssetInfo,
            cdText: String?,
            colorBarColor: Int?,
            endTag: String?,
            ribbon: String?,
            bidEndTimeText: String?,
            assetViewForMeasure: AssetView
        ): List<Pair<String, Int>> {
            val tags = mutableListOf<Pair<String, Int>>()
            val wearTag = goodsTags["exterior"]
            val qualityTag = goodsTags["quality"]
            val rarityTag = goodsTags["rarity"]
            // The special label comes from extraInfo.metaphysic.data.name; a null anywhere along
            // that chain means no special label.
            val extraInfo = assetInfo.extraInfo?.metaphysic
            val special = extraInfo?.data?.name

            // Used only in the wear-less branch below; the wear branch resolves the same name
            // again on its own.
            val qualityName = qualityTag?.let { statTrakQualityNames.getOrElse(it.name) { it.displayName } }
            // With no exterior, the result is rarity then quality with no fitting step, and it is
            // empty when rarity is missing, even if quality is present.
            if (wearTag == null) {
                if (rarityTag == null) return emptyList()
                tags.add(Pair(rarityTag.displayName, WearColorProvider.rarityColors().getOrElse(rarityTag.name) { -9408394 }))
                if (qualityTag != null && qualityName != null && !qualityName.isBlank()) {
                    tags.add(Pair(qualityName, WearColorProvider.qualityColors().getOrElse(qualityTag.name) { -9408394 }))
                }
                return tags
            }

            // In this branch wear is always the first label, which is why the wear index below is
            // fixed at 0.
            tags.add(Pair(wearTag.displayName, WearColorProvider.wearColors().getOrElse(wearTag.name) { -9408394 }))
            // Records where the quality label went so it can be replaced in place later, or -1
            // when the name is empty, as for "normal".
            val qualityIndex = if (qualityTag != null) {
                val name = statTrakQualityNames.getOrElse(qualityTag.name) { qualityTag.displayName }
                if (name.isNotEmpty()) {
                    tags.add(Pair(name, WearColorProvider.qualityColors().getOrElse(qualityTag.name) { -9408394 }))
                    tags.lastIndex
                } else {
                    -1
                }
            } else {
                -1
            }

            // The special label is always appended last, with its own fixed colour.
            val specialIndex = if (special != null) {
                tags.add(Pair(special, -3815995))
                tags.lastIndex
            } else {
                -1
            }

            // Re-measures the current list on every call, so it sees the in-place replacements
            // below.
            fun fits(): Boolean = assetViewForMeasure.fitsHeadLine(tags, cdText, colorBarColor, endTag, ribbon, bidEndTimeText)

            // Full labels are kept whenever they already fit.
            if (fits()) return tags

            // Shorten the labels one by one until they fit the view.
            if (qualityIndex >= 0 && qualityTag != null) {
                // Quality is shortened first, using the short table or a four-character
                // vowel-stripped name, so a display name "Genuine" becomes "Gnn"; copy keeps the
                // colour.
                val pair = tags[qualityIndex]
                tags[qualityIndex] = pair.copy(
                    first = qualityNames.getOrElse(qualityTag.name) { truncateName(qualityTag.displayName, 4) }
                )
                if (fits()) return tags
            }

            val wearIndex = 0
            if (wearIndex >= 0) {
                // Wear is shortened second, to its category string resource or to the first two
                // characters of its display name.
                val pair = tags[wearIndex]
                tags[wearIndex] = pair.copy(
                    first = wearCategoryNames.getOrElse(wearTag.name) {
                        wearTag.displayName.safeSubstring(0, 2)
                    }
                )
                if (fits()) return tags
            }

            if (specialIndex >= 0 && special != null) {
                val pair = tags[specialIndex]
                // The special label tries its alias first. For "Black Pearl" the alias is "Black",
                // while truncateName(special, 7) gives "Blck Pr", which is longer, so "Black" is
                // kept.
                val shortened = specialNameAliases.getOrElse(special) { special }
                tags[specialIndex] = pair.copy(first = shortened)
                if (fits()) return tags
                val shorter = truncateName(special, 7)
                if (shorter.length < shortened.length) {
                    tags[specialIndex] = pair.copy(first = shorter)
                }
            }

            // The list may still be too wide here; the last attempt is returned without measuring
            // again.
            return tags
        }

        private fun buildTags(
            game: String,
            tags: Map<String, GoodsTag>,
            csgoWearAb: Boolean,
            csgoQualityAb: Boolean,
            csgoRarityAbWithoutWear: Boolean = false,
            dota2SmallCard: Boolean
        ): List<Pair<String, Int>> {
            val result = mutableListOf<Pair<String, Int>>()
            when (game) {
                "csgo" -> {
                    val wearTag = tags["exterior"]
                    val qualityTag = tags["quality"]
                    val rarityTag = tags["rarity"]
                    // Resolved once for both branches; csgoQualityAb picks the short table with a
                    // four-character fallback, otherwise the long table with the full display
                    // name.
                    val qualityName = if (qualityTag != null) {
                        if (csgoQualityAb) {
                            qualityNames.getOrElse(qualityTag.name) { truncateName(qualityTag.displayName, 4) }
                        } else {
                            statTrakQualityNames.getOrElse(qualityTag.name) { qualityTag.displayName }
                        }
                    } else {
                        null
                    }
                    // When an exterior tag is present, rarity is not shown at all.
                    if (wearTag != null) {
                        val wearName = if (csgoWearAb) {
                            wearCategoryNames.getOrElse(wearTag.name) { wearTag.displayName.safeSubstring(0, 2) }
                        } else {
                            wearTag.displayName
                        }
                        result.add(Pair(wearName, WearColorProvider.wearColors().getOrElse(wearTag.name) { -9408394 }))
                        if (qualityTag != null && qualityName != null && !qualityName.isBlank()) {
                            result.add(Pair(qualityName, WearColorProvider.qualityColors().getOrElse(qualityTag.name) { -9408394 }))
                        }
                    } else if (rarityTag != null) {
                        val rarityName = if (!csgoRarityAbWithoutWear) {
                            rarityTag.displayName
                        } else {
                            // With the flag set, rarity is abbreviated through gradeAbbreviations
                            // by display name, or truncated to four characters.
                            gradeAbbreviations.getOrElse(rarityTag.displayName) { truncateName(rarityTag.displayName, 4) }
                        }
                        result.add(Pair(rarityName, WearColorProvider.rarityColors().getOrElse(rarityTag.name) { -9408394 }))
                        if (qualityTag != null && qualityName != null && !qualityName.isBlank()) {
                            result.add(Pair(qualityName, WearColorProvider.qualityColors().getOrElse(qualityTag.name) { -9408394 }))
                        }
                    }
                }
                "dota2" -> {
                    val qualityTag = tags["quality"]
                    val rarityTag = tags["rarity"]
                    // dota2 always shows rarity when it is present, truncated only on the small
                    // card.
                    if (rarityTag != null) {
                        val rarityName = if (!dota2SmallCard) {
                            rarityTag.displayName
                        } else {
                            truncateName(rarityTag.displayName, 4)
                        }
                        result.add(Pair(rarityName, WearColorProvider.dota2RarityColors().getOrElse(rarityTag.name) { -9408394 }))
                    }
                    if (dota2SmallCard && qualityTag != null) {
                        // Quality appears only on the small card, and never for "standard" or
                        // "base".
                        if (qualityTag.name != "standard" && qualityTag.name != "base") {
                            val qualityName = autographLabels.getOrElse(qualityTag.name) { truncateName(qualityTag.displayName, 4) }
                            result.add(Pair(qualityName, WearColorProvider.dota2QualityColors().getOrElse(qualityTag.name) { -9408394 }))
                        }
                    }
                }
            }
            // Games other than csgo and dota2 get an empty list.
            return result
        }

        fun getRarityColor(game: String, tags: Map<String, GoodsTag>): Int? {
            if (game != "csgo") return null
            // Null for other games, for a missing rarity tag, or for a rarity name absent from the
            // colour table.
            return tags["rarity"]?.let { WearColorProvider.rarityColors()[it.name] }
        }

        fun getRarityTag(game: String, tags: Map<String, GoodsTag>): GoodsTag? {
            return if (game == "csgo") tags["rarity"] else null
        }

        fun getStickerId(game: String, tags: Map<String, GoodsTag>): String? {
            if (game != "csgo") return null
            // The "sticker_v2" id is preferred; when that tag or its id is null, the "sticker" id
            // is used instead.
            return tags["sticker_v2"]?.id ?: tags["sticker"]?.id
        }

        fun isFirearm(tags: Map<String, GoodsTag>): Boolean {
            val tag = tags["type"] ?: return false
            // Knives and hands are excluded here but count in isWeaponType.
            return tag.name == "csgo_type_pistol" ||
                    tag.name == "csgo_type_rifle" ||
                    tag.name == "csgo_type_smg" ||
                    tag.name == "csgo_type_shotgun" ||
                    tag.name == "csgo_type_machinegun" ||
                    tag.name == "csgo_type_sniperrifle"
        }

        fun isWeaponType(tags: Map<String, GoodsTag>): Boolean {
            // The mere presence of a "weapon" key is enough, whatever the type tag says.
            if (tags.containsKey("weapon")) {
                return true
            }

            val tag: GoodsTag? = tags["type"]

            return when (tag?.name) {
                "csgo_type_knife", "csgo_type_pistol", "csgo_type_rifle", "csgo_type_smg",
                "csgo_type_shotgun", "csgo_type_machinegun", "type_hands", "csgo_type_sniperrifle" ->
                    true

                else ->
                    false
            }
        }

        fun isMusicKit(tags: Map<String, GoodsTag>): Boolean {
            val tag: GoodsTag? = tags["type"]
            return tag?.name == "csgo_type_musickit"
        }

        fun isRareRarity(tags: Map<String, GoodsTag>): Boolean {
            // let runs on the nullable name, so a missing rarity tag compares as null and gives
            // false.
            return tags["rarity"]?.name.let {
                it == "contraband" || it == "ancient_weapon"
            }
        }

        fun isNormalOrStrangeQuality(tags: Map<String, GoodsTag>): Boolean {
            // As in isRareRarity, a missing quality tag gives false.
            return tags["quality"]?.name.let {
                it == "normal" || it == "strange"
            }
        }

        /**
         * The default context is evaluated at each call: the tracked current activity if there is
         * one, otherwise the application context.
         */
        fun buildCharmTags(
            context: Context = ActivityTracker.currentContext() ?: AppContextHolder.get(),
            game: String,
            isCharm: Boolean,
            assetExtraKeyChains: List<AssetExtraKeyChain>?
        ): List<Pair<String, Int>>? {
            if (!isCharm) return null
            // A null list gives null, and keychains with blank labels are dropped.
            val nonnullKeyChains = assetExtraKeyChains?.filter { !it.label.isNullOrBlank() } ?: return null
            // Returns null rather than an empty list when every label was blank.
            if (nonnullKeyChains.isEmpty()) return null

            return when (game) {
                "csgo" -> nonnullKeyChains.map { Pair(it.label!!, context.getColorCompat(R.color.buffBlue)) }
                else -> null
            }
        }
    }

    override fun isValid(): Boolean {
        // Both name and displayName must pass validation; id is not checked.
        return FieldValidator.validate("name", name) && FieldValidator.validate("displayName", displayName)
    }

    fun getLocalizedName(fallback: String? = null): String {
        // The internal name is looked up as a wear category, so "wearcategory0" gives the FN
        // string resource; any other name returns the fallback, or displayName when the fallback
        // is null.
        return wearCategoryNames.getOrElse(name) { fallback ?: displayName }
    }

}
