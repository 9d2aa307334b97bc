/*
 * Holds one recommended lounge: its public details, guest counts, approximate distance, coarse
 * location, and optional fit verdict, per-factor scores and decision reasons.
 */
package cn.fenririx.livingroom.android.data

/**
 * Every property has a default, so an instance can be built with no arguments, and all score
 * fields stay null until set.
 */
data class LoungeRecommendation(
    val id: String = "",
    val title: String = "",
    val startsAt: String? = null,
    val durationMinutes: Int = 120,
    val publicDescription: String = "",
    val publicTags: List<String> = emptyList(),
    val currentGuests: Int = 0,
    val maxGuests: Int = 6,
    val approximateDistanceMeters: Int = 0,
    val coarseLocation: LoungeCoarseLocation = LoungeCoarseLocation(),
    val fitVerdict: String? = null,
    val compositeScore: Int? = null,
    val distanceScore: Int? = null,
    val capacityScore: Int? = null,
    val availabilityScore: Int? = null,
    val hostRuleScore: Int? = null,
    val intentScore: Int? = null,
    val decisionReasons: List<String>? = null,
    val reason: String = ""
)
