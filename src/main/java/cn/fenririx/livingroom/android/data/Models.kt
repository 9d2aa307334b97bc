/*
 * Builds avatar snapshots from preference profiles and turns application, match-session and lounge
 * statuses into label keys, chat permissions and detail-screen actions. resolveLoungeDetailActions
 * picks actions by precedence, using the label-key helpers and shouldShowInitialMatchAction. The
 * token helpers split and join comma-separated text.
 */
package cn.fenririx.livingroom.android.data

import java.time.Instant
import java.time.format.DateTimeFormatter

/**
 * The display name prefers the nickname, then the email, and is an empty string when the user is
 * null or both are null.
 */
fun HostPreferenceProfile.avatarSnapshot(
    loungeTitle: String,
    user: AccountUser?,
): LoungeHostAvatarSnapshot =
    LoungeHostAvatarSnapshot(
        displayName = user?.nickname ?: user?.email.orEmpty(),
        hostStyle = hostStyle,
        preferredGuestTags = preferredGuestTags,
        hardRequirements = hardRequirements,
        interestTags = interestTags,
        vibe = vibe,
        loungeTitle = loungeTitle,
    )

fun FinderPreferenceProfile.avatarSnapshot(user: AccountUser?): GuestAvatarSnapshot =
    GuestAvatarSnapshot(
        displayName = user?.nickname ?: user?.email.orEmpty(),
        interestTags = interestTags,
        preferredFormats = preferredFormats,
        notes = notes,
    )

fun applicationActionLabelKey(status: String): String =
    when (status) {
        "approved" -> "application_action_unlocked"
        "review" -> "application_action_progress"
        "started", "interviewing" -> "application_action_continue"
        "rejected", "blocked" -> "application_action_outcome"
        else -> "application_action_view"
    }

/**
 * Closed and not_fit share the outcome label, and any status not listed gets match_action_view.
 */
fun matchSessionActionLabelKey(status: String): String =
    when (status) {
        "active" -> "match_action_continue"
        "ready_to_submit" -> "match_action_ready"
        "submitted" -> "match_action_submitted"
        "closed", "not_fit" -> "match_action_outcome"
        else -> "match_action_view"
    }

fun allowsApplicationChat(status: String): Boolean =
    status == "started" || status == "interviewing"

/**
 * Chat is open only for active or ready_to_submit sessions that have no submittedAt; for example,
 * an active session with a timestamp returns false.
 */
fun allowsMatchChat(
    status: String,
    submittedAt: String?,
): Boolean =
    (status == "active" || status == "ready_to_submit") && submittedAt == null

/**
 * Precedence runs from the application's status to the match session's status, then the lounge's
 * viewer application status, its viewer match status and finally its own status.
 */
fun resolveLoungeViewerStatus(
    lounge: Lounge,
    application: LoungeApplication?,
    matchSession: LoungeMatchSession?,
): String =
    application?.status
        ?: matchSession?.status
        ?: (lounge.viewerApplicationStatus
            ?: lounge.viewerMatchStatus
            ?: lounge.status)

fun shouldShowInitialMatchAction(lounge: Lounge): Boolean =
    !lounge.canRevealExactLocation &&
        lounge.status == "published" &&
        lounge.exactLocation == null

/**
 * An application wins over a match session, which wins over the start-match check; for example,
 * with both present only ContinueApplication is returned, and its primary flag follows
 * supportsLegacyInterviewChat.
 */
fun resolveLoungeDetailActions(
    lounge: Lounge,
    application: LoungeApplication?,
    matchSession: LoungeMatchSession?,
): List<LoungeDetailAction> =
    when {
        application != null -> listOf(
            LoungeDetailAction(
                kind = LoungeDetailActionKind.ContinueApplication,
                labelKey = applicationActionLabelKey(application.status),
                primary = application.supportsLegacyInterviewChat,
            )
        )
        matchSession != null -> buildList {
            add(
                LoungeDetailAction(
                    kind = LoungeDetailActionKind.ContinueMatch,
                    labelKey = matchSessionActionLabelKey(matchSession.status),
                    primary = true,
                )
            )
            // Submit is offered only as a secondary action beside ContinueMatch.
            if (matchSession.canSubmit) {
                add(
                    LoungeDetailAction(
                        kind = LoungeDetailActionKind.SubmitMatch,
                        labelKey = "detail_submit_formal_application",
                        primary = false,
                    )
                )
            }
        }
        shouldShowInitialMatchAction(lounge) -> listOf(
            LoungeDetailAction(
                kind = LoungeDetailActionKind.StartMatch,
                labelKey = "detail_start_match",
                primary = true,
            )
        )
        else -> emptyList()
    }

/**
 * Splits on the ASCII comma, the full-width comma and newlines, then trims and drops blanks; for
 * example, "a， b,,\nc" gives [a, b, c].
 */
fun splitTokenList(raw: String): List<String> =
    raw.split(",", "，", "\n")
        .map { it.trim() }
        .filter { it.isNotEmpty() }

fun List<String>.joinedTokens(): String =
    joinToString(", ")

/**
 * Returns the current time as an ISO-8601 UTC instant string.
 */
fun nowIso(): String =
    DateTimeFormatter.ISO_INSTANT.format(Instant.now())
