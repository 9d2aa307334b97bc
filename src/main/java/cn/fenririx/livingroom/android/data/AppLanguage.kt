/*
 * Lists the supported app languages, each with a wire value, a locale tag and a native display
 * name.
 */
package cn.fenririx.livingroom.android.data

enum class AppLanguage(val rawValue: String, val localeIdentifier: String, val displayName: String) {
    ZhHans(rawValue = "zhHans", localeIdentifier = "zh-Hans", displayName = "简体中文"),
    En(rawValue = "en", localeIdentifier = "en", displayName = "English"),
    Ja(rawValue = "ja", localeIdentifier = "ja", displayName = "日本語"),
    Ko(rawValue = "ko", localeIdentifier = "ko", displayName = "한국어"),
    Fr(rawValue = "fr", localeIdentifier = "fr", displayName = "Français"),
    Es(rawValue = "es", localeIdentifier = "es", displayName = "Español");

    companion object {
        /**
         * Accepts either form, so "zhHans" and "zh-Hans" both resolve to ZhHans; null or unknown
         * input also falls back to ZhHans.
         */
        fun fromRaw(raw: String?): AppLanguage {
            return entries.firstOrNull { it.rawValue == raw || it.localeIdentifier == raw } ?: ZhHans
        }
    }
}
