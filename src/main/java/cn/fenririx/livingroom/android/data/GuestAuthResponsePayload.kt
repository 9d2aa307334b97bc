/*
 * Result of the guest sign-in call: a token, an optional session type and a wallet.
 */
package cn.fenririx.livingroom.android.data

data class GuestAuthResponsePayload(
    val token: String = "",
    val sessionType: String? = null,
    val wallet: WalletSnapshot = WalletSnapshot(),
)
