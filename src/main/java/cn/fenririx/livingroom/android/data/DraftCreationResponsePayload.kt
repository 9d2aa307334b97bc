/*
 * Draft-creation reply with a blocked flag, assistant text and draft, plus optional wallet and
 * moderation data.
 */
package cn.fenririx.livingroom.android.data

data class DraftCreationResponsePayload(
    val blocked: Boolean = false,
    val assistantMessage: String = "",
    val draft: LoungeDraft = LoungeDraft(),
    val wallet: WalletSnapshot? = null,
    val moderation: ModerationSummary? = null
)
