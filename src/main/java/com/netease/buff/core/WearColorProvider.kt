package com.netease.buff.core

import android.graphics.Color

/**
 * Colours of goods tags by the tag's internal name, as the Steam community market shows them:
 * csgo rarity and quality, dota2 rarity and quality. Names missing from a map get the caller's
 * grey.
 */
object WearColorProvider {

    private fun colors(vararg pairs: Pair<String, String>): Map<String, Int> =
        pairs.associate { (name, hex) -> name to Color.parseColor(hex) }

    private val csgoRarity by lazy {
        colors(
            "common_weapon" to "#B0C3D9", "common" to "#B0C3D9",
            "uncommon_weapon" to "#5E98D9", "uncommon" to "#5E98D9",
            "rare_weapon" to "#4B69FF", "rare" to "#4B69FF", "rare_character" to "#4B69FF",
            "mythical_weapon" to "#8847FF", "mythical" to "#8847FF", "mythical_character" to "#8847FF",
            "legendary_weapon" to "#D32CE6", "legendary" to "#D32CE6", "legendary_character" to "#D32CE6",
            "ancient_weapon" to "#EB4B4B", "ancient" to "#EB4B4B", "ancient_character" to "#EB4B4B",
            "immortal" to "#E4AE39"
        )
    }

    private val csgoQuality by lazy {
        colors(
            "normal" to "#B2B2B2", "genuine" to "#4D7455", "vintage" to "#476291",
            "unusual" to "#8650AC", "unusual_strange" to "#8650AC", "strange" to "#CF6A32",
            "tournament" to "#FFD700", "haunted" to "#38F3AB"
        )
    }

    private val dota2Rarity by lazy {
        colors(
            "common" to "#B0C3D9", "uncommon" to "#5E98D9", "rare" to "#4B69FF",
            "mythical" to "#8847FF", "legendary" to "#D32CE6", "immortal" to "#E4AE39",
            "arcana" to "#ADE55C", "ancient" to "#EB4B4B"
        )
    }

    private val dota2Quality by lazy {
        colors(
            "unique" to "#D2D2D2", "genuine" to "#4D7455", "vintage" to "#476291",
            "unusual" to "#8650AC", "strange" to "#CF6A32", "autographed" to "#ADE55C",
            "tournament" to "#8650AC", "frozen" to "#4682B4", "corrupted" to "#A32C2E",
            "exalted" to "#CCCCCD", "infused" to "#8847FF", "elder" to "#476291"
        )
    }

    /** Wear categories carry no colour of their own; the callers' grey is used. */
    fun wearColors(): Map<String, Int> = emptyMap()

    fun qualityColors(): Map<String, Int> = csgoQuality

    fun rarityColors(): Map<String, Int> = csgoRarity

    fun dota2RarityColors(): Map<String, Int> = dota2Rarity

    fun dota2QualityColors(): Map<String, Int> = dota2Quality
}
