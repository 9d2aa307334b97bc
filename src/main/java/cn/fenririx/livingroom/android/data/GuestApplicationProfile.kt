/*
 * Holds a guest's application answers, sent as guestProfile in recommendation, application and
 * match-session requests.
 */
package cn.fenririx.livingroom.android.data

data class GuestApplicationProfile(
    val isAdult: Boolean = false,
    val ageBand: String = "",
    val city: String = "",
    val interestTags: List<String> = emptyList(),
    val intents: List<String> = emptyList(),
    val boundaries: List<String> = emptyList(),
    val bio: String = "",
) {
    /**
     * Returns message keys in the fixed order adult, age band, city, bio, so an empty list means
     * complete; interestTags, intents and boundaries are never checked.
     */
    fun validationKeys(): List<String> {
        val missing = mutableListOf<String>()
        if (!isAdult) missing += "application_validation_adult"
        if (ageBand.isBlank()) missing += "application_validation_age_band"
        if (city.isBlank()) missing += "application_validation_city"
        if (bio.isBlank()) missing += "application_validation_bio"
        return missing
    }
}
