/*
 * Bundles match sessions with an optional wallet snapshot, null when absent.
 */
package cn.fenririx.livingroom.android.data

data class MatchSessionBatchResponsePayload(
    val sessions: List<LoungeMatchSession> = emptyList(),
    val wallet: WalletSnapshot? = null
)
