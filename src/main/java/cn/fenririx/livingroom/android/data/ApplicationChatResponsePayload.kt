/*
 * Response to an application chat turn, with an optional wallet snapshot.
 */
package cn.fenririx.livingroom.android.data

data class ApplicationChatResponsePayload(
    val application: LoungeApplication = LoungeApplication(),
    val assistantMessage: String = "",
    val wallet: WalletSnapshot? = null
)
