package cn.fenririx.livingroom.android.data

/**
 * The default holds no lounges.
 */
data class LoungeListResponsePayload(
    val lounges: List<Lounge> = emptyList(),
)
