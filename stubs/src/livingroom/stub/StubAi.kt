package livingroom.stub

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Stand-in for the real service's AI part: the host avatar's interview replies (pre-match and
 * application chats), the lounge draft assistant, the verdicts and the recommendation scores. All
 * of it is plain rules computed from the request and the lounge; replies are in English whatever
 * the locale.
 *
 * Interview rules: a lounge's topics are its rules.hardRequirements (or [DEFAULT_TOPIC] when it has
 * none). Each guest message answers the next unanswered topic, unless it holds one of the lounge's
 * rules.prohibited words (case-insensitive substring), which ends the interview.
 */
object StubAi {
    const val DEFAULT_TOPIC = "why you want to join"
    const val READINESS_THRESHOLD = 100
    const val MATCH_DONE = "Thanks, that covers everything. You can submit a formal application now."
    const val APPLICATION_DONE = "Thanks, that covers everything. Your application now goes to the host for review."

    /** Words that make the draft assistant block a message (case-insensitive substring). */
    val BLOCKED_WORDS = listOf("drugs", "weapon", "violence", "gambling")

    fun topics(rules: Rules): List<String> = rules.hardRequirements.distinct().ifEmpty { listOf(DEFAULT_TOPIC) }

    fun question(topic: String): String = "Please tell me about: $topic"

    fun opening(title: String, rules: Rules): String =
        "Hi, I'm the host's avatar for \"$title\". ${question(topics(rules).first())}"

    class Turn(
        val topics: List<String>,
        val answered: List<String>,
        /** The prohibited word the message held, or null. */
        val conflict: String?,
        val reply: String,
    ) {
        val missing: List<String> get() = topics - answered.toSet()
        val complete: Boolean get() = conflict == null && missing.isEmpty()
        val readinessScore: Int get() = answered.size * 100 / topics.size
        val confidence: Int get() = if (conflict != null) 90 else 30 + readinessScore * 65 / 100
        val nextQuestion: String? get() = if (conflict == null) missing.firstOrNull()?.let(::question) else null
        val fitVerdict: String? get() = when {
            conflict != null -> "boundary_conflict"
            complete -> "likely_fit"
            else -> null
        }
        val decisionReasons: List<String> get() = when {
            conflict != null -> listOf("message mentions prohibited \"$conflict\"")
            complete -> listOf("all ${topics.size} topics answered")
            else -> listOf(
                "answered ${answered.size} of ${topics.size} topics",
                "missing: ${missing.joinToString(", ")}",
            )
        }

        fun summary(title: String): String = when {
            conflict != null -> "Boundary conflict with \"$title\": mentions \"$conflict\"."
            else -> "Answered ${answered.size} of ${topics.size} topics for \"$title\"."
        }
    }

    /** The progress a transcript starts with, before any guest message. */
    fun start(rules: Rules): Turn = Turn(topics(rules), emptyList(), null, "")

    /**
     * One guest message against the lounge's rules. [doneReply] is what the host avatar says once
     * every topic is answered: [MATCH_DONE] or [APPLICATION_DONE].
     */
    fun interview(rules: Rules, answered: List<String>, message: String, doneReply: String): Turn {
        val topics = topics(rules)
        val conflict = rules.prohibited.firstOrNull { message.contains(it, ignoreCase = true) }
        if (conflict != null) {
            val reply = "Sorry, \"$conflict\" goes against this lounge's rules, so this match ends here."
            return Turn(topics, answered, conflict, reply)
        }
        val now = answered + listOfNotNull(topics.firstOrNull { it !in answered })
        val next = topics.firstOrNull { it !in now }
        val reply = if (next == null) doneReply else "Thanks, noted. ${question(next)}"
        return Turn(topics, now, null, reply)
    }

    class DraftTurn(val blocked: Boolean, val draft: Draft, val reply: String, val moderation: Map<String, Any>)

    /**
     * The lounge draft assistant: fills the first blank of title / publicDescription from the last
     * guest message, then asks for the next field the publish check still misses.
     */
    fun draftTurn(messages: List<Message>, draft: Draft): DraftTurn {
        val last = messages.lastOrNull { it.role == "user" }?.content?.trim().orEmpty()
        val word = BLOCKED_WORDS.firstOrNull { last.contains(it, ignoreCase = true) }
        if (word != null) {
            val moderation = moderation(true, "high", listOf("blocked_word"), "Message mentions \"$word\".")
            return DraftTurn(true, draft, "I can't help with a lounge involving \"$word\".", moderation)
        }
        val filled = when {
            last.isEmpty() -> draft
            draft.title.isBlank() -> draft.copy(title = last.take(60))
            draft.publicDescription.isBlank() -> draft.copy(publicDescription = last)
            else -> draft
        }
        val missing = filled.validationKeys().firstOrNull()
        val reply = if (missing == null) {
            "The draft looks complete. Check it and publish when ready."
        } else {
            "Noted. Next, please give me ${FIELD_NAMES[missing]}."
        }
        return DraftTurn(false, filled, reply, moderation(false, "none", emptyList(), "clear"))
    }

    private fun moderation(blocked: Boolean, severity: String, codes: List<String>, summary: String) =
        mapOf("blocked" to blocked, "severity" to severity, "codes" to codes, "summary" to summary)

    private val FIELD_NAMES = mapOf(
        "draft_validation_title" to "a title",
        "draft_validation_starts_at" to "the start time (startsAt, ISO-8601)",
        "draft_validation_description" to "a public description",
        "draft_validation_address" to "the exact address (shown only to approved guests)",
        "draft_validation_latitude_required" to "the latitude",
        "draft_validation_latitude_invalid" to "a latitude between -90 and 90",
        "draft_validation_longitude_required" to "the longitude",
        "draft_validation_longitude_invalid" to "a longitude between -180 and 180",
        "draft_validation_max_guests" to "the number of guests (2 to 20)",
    )

    class Score(
        val composite: Int,
        val distance: Int,
        val capacity: Int,
        val intent: Int,
        val hostRule: Int,
        val fitVerdict: String,
        val reasons: List<String>,
    )

    /**
     * Recommendation scores, each 0..100: distance falls 2 points per km (0 from 50 km), capacity
     * is the share of free places, intent grows with the guest's interestTags and intents found in
     * the lounge's publicTags, hostRule is the share of hard requirements the guest's profile
     * mentions (0 when it mentions a prohibited word).
     */
    fun score(draft: Draft, approvedGuests: Int, distanceMeters: Int?, guest: GuestProfile): Score {
        val km = distanceMeters?.div(1000.0)
        val distance = km?.let { (100 - it * 2).coerceIn(0.0, 100.0).roundToInt() } ?: 0
        val free = (draft.maxGuests - approvedGuests).coerceAtLeast(0)
        val capacity = free * 100 / draft.maxGuests.coerceAtLeast(1)
        val wanted = (guest.interestTags + guest.intents).map { it.lowercase() }.toSet()
        val shared = draft.publicTags.filter { it.lowercase() in wanted }
        val intent = when {
            shared.isNotEmpty() -> (50 + 25 * shared.size).coerceAtMost(100)
            draft.publicTags.isEmpty() -> 50
            else -> 20
        }
        val guestText = (listOf(guest.bio) + guest.interestTags + guest.intents).joinToString(" ")
        val conflict = draft.rules.prohibited.firstOrNull { guestText.contains(it, ignoreCase = true) }
        val requirements = draft.rules.hardRequirements
        val met = requirements.count { guestText.contains(it, ignoreCase = true) }
        val hostRule = when {
            conflict != null -> 0
            requirements.isEmpty() -> 100
            else -> 40 + 60 * met / requirements.size
        }
        val composite = (0.35 * distance + 0.2 * capacity + 0.3 * intent + 0.15 * hostRule).roundToInt()
        val verdict = when {
            free == 0 -> "capacity_full"
            composite >= 70 -> "strong_fit"
            composite >= 50 -> "likely_fit"
            else -> "needs_more_signal"
        }
        val reasons = buildList {
            add(km?.let { String.format(Locale.US, "about %.1f km away", it) } ?: "distance unknown")
            add("$free of ${draft.maxGuests} places free")
            add(if (shared.isEmpty()) "no shared tags" else "shared tags: ${shared.joinToString(", ")}")
            if (conflict != null) add("profile mentions prohibited \"$conflict\"")
            else if (requirements.isNotEmpty()) add("profile mentions $met of ${requirements.size} host requirements")
        }
        return Score(composite, distance, capacity, intent, hostRule, verdict, reasons)
    }
}
