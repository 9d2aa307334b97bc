/*
 * Holds one lounge's listing, with a default for every field so it can be built from partial data.
 * Two computed properties fill gaps: the host avatar snapshot falls back to one built from the
 * host profile, and avatar readiness prefers the explicit flag over that snapshot's own state.
 */
package cn.fenririx.livingroom.android.data

data class Lounge(
    val id: String = "",
    val title: String = "",
    val startsAt: String? = null,
    val durationMinutes: Int = 120,
    val publicDescription: String = "",
    val approximateDistanceMeters: Int? = null,
    val distanceBucket: String? = null,
    val maxGuests: Int = 6,
    val currentGuests: Int = 0,
    val advancedRequirements: String? = null,
    val publicTags: List<String> = emptyList(),
    val locale: String = "zh-Hans",
    val status: String = "",
    val coarseLocation: LoungeCoarseLocation = LoungeCoarseLocation(),
    val canRevealExactLocation: Boolean = false,
    val viewerApplicationStatus: String? = null,
    val viewerMatchStatus: String? = null,
    val exactLocation: LoungeExactLocation? = null,
    val rules: LoungeRules? = null,
    val hostProfileSnapshot: HostPreferenceProfile? = null,
    val hostAvatarSnapshot: LoungeHostAvatarSnapshot? = null,
    val hostAvatarReady: Boolean? = null,
    val activeMatchSessionCount: Int? = null,
    val reviewApplicationCount: Int? = null,
) {
    // Falls back to a snapshot built from the host profile when none was sent.
    val resolvedHostAvatarSnapshot: LoungeHostAvatarSnapshot?
        get() = hostAvatarSnapshot ?: hostProfileSnapshot?.let {
            // The lounge title is passed along with null; as a getter, this rebuilds the snapshot
            // on every read.
            it.avatarSnapshot(title, null)
        }

    /**
     * Precedence is explicit flag, then the resolved snapshot's isReady, then false; e.g.
     * hostAvatarReady null with no snapshot or profile gives false.
     */
    val isHostAvatarReady: Boolean
        get() = hostAvatarReady ?: resolvedHostAvatarSnapshot?.isReady ?: false
}
