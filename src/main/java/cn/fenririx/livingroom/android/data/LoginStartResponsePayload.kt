/*
 * Immutable value holder whose fields are all nullable and default to null, so any of them may be
 * left out.
 */
package cn.fenririx.livingroom.android.data

data class LoginStartResponsePayload(
    val challengeId: String? = null,
    val expiresAt: String? = null,
    val resendAfterSeconds: Int? = null,
    val token: String? = null,
    val sessionType: String? = null,
    val user: AccountUser? = null,
    val wallet: WalletSnapshot? = null,
    val migratedTokens: Int? = null
)
