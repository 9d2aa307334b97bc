/*
 * Models one guest's application to a lounge, with every field defaulted, and derives which
 * summary and transcript to show and whether the older interview chat applies.
 */
package cn.fenririx.livingroom.android.data

data class LoungeApplication(
    val id: String = "",
    val loungeId: String = "",
    val guestAccountKey: String = "",
    val hostAccountKey: String = "",
    val status: String = "",
    val policyVerdict: String? = null,
    val fitVerdict: String? = null,
    val aiSummary: String? = null,
    val guestProfile: GuestApplicationProfile = GuestApplicationProfile(),
    val transcript: List<ConversationMessage> = emptyList(),
    val sourceMatchSessionId: String? = null,
    val matchSummary: String? = null,
    val matchTranscript: List<ConversationMessage>? = null,
    val exactLocationRevealed: Boolean = false,
    val submittedAt: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val lounge: Lounge? = null,
    val exactLocation: LoungeExactLocation? = null,
) {
    /**
     * Uses matchSummary when it is non-null, else aiSummary.
     */
    val effectiveMatchSummary: String?
        get() = matchSummary ?: aiSummary

    /**
     * An empty matchTranscript counts as absent, so an empty list falls back to transcript.
     */
    val effectiveMatchTranscript: List<ConversationMessage>
        get() = matchTranscript?.takeIf { it.isNotEmpty() } ?: transcript

    /**
     * True only with no linked match session and a status that allowsApplicationChat accepts.
     */
    val supportsLegacyInterviewChat: Boolean
        get() = sourceMatchSessionId == null && allowsApplicationChat(status)
}
