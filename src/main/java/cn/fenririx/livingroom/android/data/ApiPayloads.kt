/*
 * Builds request-body maps for login, registration and lounge publishing. Emails are trimmed and
 * lowercased with a fixed US locale, so case and whitespace differences do not reach the server.
 */
package cn.fenririx.livingroom.android.data

import java.util.Locale

object ApiPayloads {
    fun loginStart(email: String, password: String): Map<String, Any?> {
        // Only the email is normalized; the password is passed through unchanged.
        return mapOf("email" to email.trim().lowercase(Locale.US), "password" to password)
    }

    /**
     * A null or blank nickname becomes null and is then filtered out, so the key is omitted rather
     * than sent as null.
     */
    fun registerStart(email: String, password: String, nickname: String?): Map<String, Any?> {
        return mapOf(
            "email" to email.trim().lowercase(Locale.US),
            "password" to password,
            "nickname" to nickname?.trim()?.takeIf { it.isNotEmpty() }
        ).filterValues { it != null }
    }

    /**
     * Copies draft fields as they are and nests rules under one key; unlike registerStart, nothing
     * is filtered out.
     */
    fun publishLounge(draft: LoungeDraft): Map<String, Any?> {
        return mapOf(
            "title" to draft.title,
            "startsAt" to draft.startsAt,
            "durationMinutes" to draft.durationMinutes,
            "publicDescription" to draft.publicDescription,
            "exactAddress" to draft.exactAddress,
            "exactLatitude" to draft.exactLatitude,
            "exactLongitude" to draft.exactLongitude,
            "maxGuests" to draft.maxGuests,
            "advancedRequirements" to draft.advancedRequirements,
            "publicTags" to draft.publicTags,
            "rules" to mapOf(
                "hardRequirements" to draft.rules.hardRequirements,
                "vibe" to draft.rules.vibe,
                "prohibited" to draft.rules.prohibited
            ),
            "locale" to draft.locale
        )
    }
}
