package cn.fenririx.livingroom.android.data

/**
 * Visible only inside this module; the default holds no lounges.
 */
data class LoungeListResponsePayload(
    val lounges: List<Lounge> = emptyList(),
)
