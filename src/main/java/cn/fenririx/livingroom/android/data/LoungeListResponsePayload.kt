package cn.fenririx.livingroom.android.data

/**
 * Visible only inside this module; the default holds no lounges.
 */
internal data class LoungeListResponsePayload(
    val lounges: List<Lounge> = emptyList(),
)
