/*
 * Carries a chat turn's result: the updated session, an optional assistant reply and an optional
 * wallet.
 */
package cn.fenririx.livingroom.android.data

data class MatchSessionChatResponsePayload(
    val session: LoungeMatchSession = LoungeMatchSession(),
    val assistantMessage: String? = null,
    val wallet: WalletSnapshot? = null,
)
