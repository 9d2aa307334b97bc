/*
 * Maps session type text to Guest or User.
 */
package cn.fenririx.livingroom.android.data

import java.util.Locale

enum class SessionType(val rawValue: String) {
    Guest("guest"),
    User("user");

    companion object {
        // Matches on substrings, so values like "registered_user" still resolve.
        fun from(raw: String?, fallback: SessionType = Guest): SessionType {
            // Null input becomes empty text and so returns the fallback.
            val normalized = raw?.lowercase(Locale.US).orEmpty()
            // User is checked first, so text like "guest_user" gives User.
            return when {
                "user" in normalized -> User
                "guest" in normalized -> Guest
                else -> fallback
            }
        }
    }
}
