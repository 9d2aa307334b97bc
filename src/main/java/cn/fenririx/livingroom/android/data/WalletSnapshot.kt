/*
 * Wallet balance and account key, each defaulted when not supplied.
 */
package cn.fenririx.livingroom.android.data

data class WalletSnapshot(
    val balance: Int = 0,
    val accountKey: String = "",
)
