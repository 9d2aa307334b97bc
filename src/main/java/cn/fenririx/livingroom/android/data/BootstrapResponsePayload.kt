/*
 * Startup reply with a wallet, empty by default, plus an optional migrated-token count.
 */
package cn.fenririx.livingroom.android.data

data class BootstrapResponsePayload(
    val wallet: WalletSnapshot = WalletSnapshot(),
    val migratedTokens: Int? = null
)
