/*
 * Profile reply with raw session-type text, an optional user and a default wallet.
 */
package cn.fenririx.livingroom.android.data

data class ProfileResponsePayload(
    val sessionType: String? = null,
    val user: AccountUser? = null,
    val wallet: WalletSnapshot = WalletSnapshot(),
)
