/*
 * Maps message-author strings to participants, accepting both the current raw values and the older
 * role names.
 */
package cn.fenririx.livingroom.android.data

import java.util.Locale

enum class MessageParticipant(
    val rawValue: String,
    val legacyRole: String,
) {
    GuestUser(rawValue = "guest_user", legacyRole = "user"),
    GuestAvatar(rawValue = "guest_avatar", legacyRole = "user"),
    HostAvatar(rawValue = "host_avatar", legacyRole = "assistant"),
    System(rawValue = "system", legacyRole = "system"),
    ;

    companion object {
        /**
         * Tries an exact rawValue match first; anything unmatched, including null, goes to
         * fromLegacyRole, so "user" becomes GuestUser.
         */
        fun fromRaw(raw: String?): MessageParticipant =
            entries.firstOrNull { it.rawValue == raw } ?: fromLegacyRole(raw)

        /**
         * The match ignores case, and unknown or null roles become GuestUser.
         */
        fun fromLegacyRole(role: String?): MessageParticipant =
            when (role?.lowercase(Locale.US)) {
                "assistant" -> HostAvatar
                "system" -> System
                else -> GuestUser
            }
    }
}
