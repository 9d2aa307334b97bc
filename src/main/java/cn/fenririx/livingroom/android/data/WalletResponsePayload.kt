/*
 * Wallet reply; an omitted wallet becomes a default WalletSnapshot.
 */
package cn.fenririx.livingroom.android.data

data class WalletResponsePayload(
    val wallet: WalletSnapshot = WalletSnapshot(),
)
