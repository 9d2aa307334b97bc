/*
 * A guest's matching conversation with a lounge: transcript, readiness scoring and topic progress,
 * with every field defaulted so a partial payload still builds. Derived flags decide whether
 * chatting and submitting are allowed and whether an official application exists. The companion
 * converts a LoungeApplication into this shape so older records can be listed alongside sessions.
 */
package cn.fenririx.livingroom.android.data

data class LoungeMatchSession(
    val id: String = "",
    val loungeId: String = "",
    val guestAccountKey: String = "",
    val hostAccountKey: String? = null,
    val status: String = "",
    val summary: String? = null,
    val fitVerdict: String? = null,
    val readyToSubmit: Boolean = false,
    val submittedAt: String? = null,
    val transcript: List<ConversationMessage> = emptyList(),
    val guestAvatarSnapshot: GuestAvatarSnapshot? = null,
    val hostAvatarSnapshot: LoungeHostAvatarSnapshot? = null,
    val guestProfile: GuestApplicationProfile? = null,
    val lounge: Lounge? = null,
    val linkedApplicationId: String? = null,
    val phase: String? = null,
    val readinessScore: Int? = null,
    val readinessThreshold: Int? = null,
    val confidence: Int? = null,
    val decisionReasons: List<String>? = null,
    val nextQuestion: String? = null,
    val answeredTopics: List<String>? = null,
    val missingTopics: List<String>? = null,
    val requiredTopicCount: Int? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
) {
    /**
     * Chat permission is judged only from status and submittedAt.
     */
    val canChat: Boolean
        get() = allowsMatchChat(
            status = status,
            submittedAt = submittedAt
        )

    /**
     * A session that is ready still cannot be submitted once it has a submission time or a linked
     * application.
     */
    val canSubmit: Boolean
        get() = readyToSubmit && submittedAt == null && linkedApplicationId == null

    /**
     * Any one of the three signals is enough.
     */
    val hasOfficialApplication: Boolean
        get() = linkedApplicationId != null || submittedAt != null || status == "submitted"

    /**
     * The key falls back from updatedAt to submittedAt to createdAt, then to an empty string.
     */
    val sortValue: String
        get() = updatedAt ?: submittedAt ?: createdAt ?: ""

    companion object {
        fun fromLegacyApplication(application: LoungeApplication): LoungeMatchSession {
            // "started" and "interviewing" become "active". Every other status, including unknown
            // ones, counts as "submitted".
            val normalizedStatus = when (application.status) {
                "started", "interviewing" -> "active"
                else -> "submitted"
            }
            // The id is the source session id when present, else "legacy-" plus the application
            // id. readyToSubmit is false here, so canSubmit is false for every converted record.
            return LoungeMatchSession(
                id = application.sourceMatchSessionId ?: "legacy-${application.id}",
                loungeId = application.loungeId,
                guestAccountKey = application.guestAccountKey,
                hostAccountKey = application.hostAccountKey,
                status = normalizedStatus,
                summary = application.effectiveMatchSummary,
                fitVerdict = application.fitVerdict,
                readyToSubmit = false,
                submittedAt = application.submittedAt ?: application.updatedAt,
                transcript = application.effectiveMatchTranscript,
                guestAvatarSnapshot = null,
                hostAvatarSnapshot = application.lounge?.resolvedHostAvatarSnapshot,
                guestProfile = application.guestProfile,
                lounge = application.lounge,
                linkedApplicationId = application.id,
                phase = "submitted",
                createdAt = application.createdAt,
                updatedAt = application.updatedAt
            )
        }
    }
}
