/*
 * Reads Gson request bodies into plain data classes through null-tolerant extension helpers: a
 * missing, JSON-null or wrong-typed field becomes a trimmed blank string, an empty list or a null
 * number, and each from() then fills its own defaults, such as 120 minutes, 6 guests and
 * "zh-Hans". Draft and GuestProfile also check their fields and return ordered validation keys,
 * one for each failed check, so an empty list means the input passed.
 */
package livingroom.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID

/**
 * Wire shapes the stub reads from request bodies and writes back unchanged. Bodies are read field
 * by field with the helpers below, so missing or null fields fall back to the same defaults as the
 * app's own data classes.
 */
data class Rules(
    val hardRequirements: List<String> = emptyList(),
    val vibe: String = "",
    val prohibited: List<String> = emptyList(),
) {
    companion object {
        fun from(json: JsonObject?): Rules = Rules(
            hardRequirements = json.list("hardRequirements"),
            vibe = json.str("vibe"),
            prohibited = json.list("prohibited"),
        )
    }
}

data class Draft(
    val title: String = "",
    val startsAt: String = "",
    val durationMinutes: Int = 120,
    val publicDescription: String = "",
    val exactAddress: String = "",
    val exactLatitude: Double? = null,
    val exactLongitude: Double? = null,
    val maxGuests: Int = 6,
    val advancedRequirements: String = "",
    val publicTags: List<String> = emptyList(),
    val rules: Rules = Rules(),
    val locale: String = "zh-Hans",
) {
    /** The same keys, in the same order, as the app's local draft check. */
    fun validationKeys(): List<String> = buildList {
        if (title.isBlank()) add("draft_validation_title")
        if (startsAt.isBlank()) add("draft_validation_starts_at")
        if (publicDescription.isBlank()) add("draft_validation_description")
        if (exactAddress.isBlank()) add("draft_validation_address")
        when {
            exactLatitude == null -> add("draft_validation_latitude_required")
            exactLatitude !in -90.0..90.0 -> add("draft_validation_latitude_invalid")
        }
        when {
            exactLongitude == null -> add("draft_validation_longitude_required")
            exactLongitude !in -180.0..180.0 -> add("draft_validation_longitude_invalid")
        }
        if (maxGuests !in 2..20) add("draft_validation_max_guests")
    }

    companion object {
        fun from(json: JsonObject?): Draft = Draft(
            title = json.str("title"),
            startsAt = json.str("startsAt"),
            durationMinutes = json.int("durationMinutes") ?: 120,
            publicDescription = json.str("publicDescription"),
            exactAddress = json.str("exactAddress"),
            exactLatitude = json.double("exactLatitude"),
            exactLongitude = json.double("exactLongitude"),
            maxGuests = json.int("maxGuests") ?: 6,
            advancedRequirements = json.str("advancedRequirements"),
            publicTags = json.list("publicTags"),
            rules = Rules.from(json.obj("rules")),
            locale = json.str("locale").ifBlank { "zh-Hans" },
        )
    }
}

data class GuestProfile(
    val isAdult: Boolean = false,
    val ageBand: String = "",
    val city: String = "",
    val interestTags: List<String> = emptyList(),
    val intents: List<String> = emptyList(),
    val boundaries: List<String> = emptyList(),
    val bio: String = "",
) {
    /** The four checks of the app's GuestApplicationProfile; tags are never required. */
    fun validationKeys(): List<String> = buildList {
        if (!isAdult) add("application_validation_adult")
        if (ageBand.isBlank()) add("application_validation_age_band")
        if (city.isBlank()) add("application_validation_city")
        if (bio.isBlank()) add("application_validation_bio")
    }

    companion object {
        fun from(json: JsonObject?): GuestProfile = GuestProfile(
            isAdult = json?.get("isAdult")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false,
            ageBand = json.str("ageBand"),
            city = json.str("city"),
            interestTags = json.list("interestTags"),
            intents = json.list("intents"),
            boundaries = json.list("boundaries"),
            bio = json.str("bio"),
        )
    }
}

data class GuestAvatar(
    val displayName: String = "",
    val interestTags: List<String> = emptyList(),
    val preferredFormats: List<String> = emptyList(),
    val notes: String = "",
) {
    companion object {
        fun from(json: JsonObject?): GuestAvatar = GuestAvatar(
            displayName = json.str("displayName"),
            interestTags = json.list("interestTags"),
            preferredFormats = json.list("preferredFormats"),
            notes = json.str("notes"),
        )
    }
}

data class HostProfile(
    val hostStyle: String = "",
    val preferredGuestTags: List<String> = emptyList(),
    val hardRequirements: List<String> = emptyList(),
    val interestTags: List<String> = emptyList(),
    val vibe: String = "",
) {
    companion object {
        fun from(json: JsonObject?): HostProfile = HostProfile(
            hostStyle = json.str("hostStyle"),
            preferredGuestTags = json.list("preferredGuestTags"),
            hardRequirements = json.list("hardRequirements"),
            interestTags = json.list("interestTags"),
            vibe = json.str("vibe"),
        )
    }
}

data class FinderProfile(
    val interestTags: List<String> = emptyList(),
    val preferredFormats: List<String> = emptyList(),
    val notes: String = "",
) {
    companion object {
        fun from(json: JsonObject?): FinderProfile = FinderProfile(
            interestTags = json.list("interestTags"),
            preferredFormats = json.list("preferredFormats"),
            notes = json.str("notes"),
        )
    }
}

/** One transcript line; role follows the participant as in the app ("host_avatar" is "assistant"). */
data class Message(
    val participant: String,
    val content: String,
    val createdAt: String,
    val id: String = UUID.randomUUID().toString(),
    val role: String = when (participant) {
        "host_avatar" -> "assistant"
        "system" -> "system"
        else -> "user"
    },
)

internal fun JsonObject?.field(name: String): JsonElement? =
    this?.get(name)?.takeUnless { it.isJsonNull }

internal fun JsonObject?.str(name: String): String =
    field(name)?.takeIf { it.isJsonPrimitive }?.asString?.trim().orEmpty()

internal fun JsonObject?.int(name: String): Int? =
    field(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble?.toInt()

internal fun JsonObject?.double(name: String): Double? =
    field(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble

internal fun JsonObject?.obj(name: String): JsonObject? = field(name) as? JsonObject

/** Non-blank trimmed strings of a JSON array; anything else reads as an empty list. */
internal fun JsonObject?.list(name: String): List<String> =
    (field(name) as? JsonArray)
        ?.mapNotNull { item -> item.takeIf { it.isJsonPrimitive }?.asString?.trim()?.takeIf { it.isNotEmpty() } }
        .orEmpty()
