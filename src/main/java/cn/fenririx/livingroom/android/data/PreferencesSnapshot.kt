/*
 * Bundles stored preference values into one value; only authToken is nullable.
 */
package cn.fenririx.livingroom.android.data

data class PreferencesSnapshot(
    val authToken: String?,
    val sessionType: SessionType,
    val language: AppLanguage,
    val installationId: String,
    val guestProfile: GuestApplicationProfile,
)
