/*
 * Authentication reply holding a token plus optional session type, user, wallet and migrated-token
 * count.
 */
package cn.fenririx.livingroom.android.data

data class AuthResponsePayload(
    val token: String = "",
    val sessionType: String? = null,
    val user: AccountUser? = null,
    val wallet: WalletSnapshot? = null,
    val migratedTokens: Int? = null
)
