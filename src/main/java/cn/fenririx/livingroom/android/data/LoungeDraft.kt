/*
 * Holds the editable fields of a lounge draft, with defaults, and checks them locally.
 * validationKeys adds one error key per failing rule, and isPublishable is true only when no key
 * is added.
 */
package cn.fenririx.livingroom.android.data

/**
 * 发布客厅时需要人填写的草稿字段。
 */
data class LoungeDraft(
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
    val rules: LoungeRules = LoungeRules(),
    val locale: String = "zh-Hans",
) {
    /** 本地预检；返回错误 key 列表，全部通过时为空。 */
    fun validationKeys(): List<String> = buildList {
        // Blank means empty or whitespace only, so a title made only of spaces still fails.
        if (title.isBlank()) add("draft_validation_title")
        if (startsAt.isBlank()) add("draft_validation_starts_at")
        if (publicDescription.isBlank()) add("draft_validation_description")
        if (exactAddress.isBlank()) add("draft_validation_address")
        when {
            // A null value reports only the required key; the range check runs only when a value
            // exists, so each coordinate adds at most one key.
            exactLatitude == null -> add("draft_validation_latitude_required")
            exactLatitude !in -90.0..90.0 -> add("draft_validation_latitude_invalid")
        }
        when {
            exactLongitude == null -> add("draft_validation_longitude_required")
            exactLongitude !in -180.0..180.0 -> add("draft_validation_longitude_invalid")
        }
        // Bounds are inclusive, so 2 and 20 pass while 1 and 21 fail.
        if (maxGuests !in 2..20) add("draft_validation_max_guests")
    }

    /** 本地预检没有任何错误时为 true。 */
    val isPublishable: Boolean
        get() = validationKeys().isEmpty()
}
