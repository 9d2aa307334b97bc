/*
 * Recommendation reply whose list defaults to empty and whose wallet defaults to null.
 */
package cn.fenririx.livingroom.android.data

data class RecommendationResponsePayload(
    val recommendations: List<LoungeRecommendation> = emptyList(),
    val wallet: WalletSnapshot? = null,
)
