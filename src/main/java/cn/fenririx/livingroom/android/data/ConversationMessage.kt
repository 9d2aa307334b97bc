/*
 * One chat message: without an explicit id each instance gets a fresh random UUID, and role
 * defaults to the legacy role of its participant.
 */
package cn.fenririx.livingroom.android.data

import java.util.UUID

data class ConversationMessage(
    val id: String = UUID.randomUUID().toString(),
    val participant: String = MessageParticipant.GuestUser.rawValue,
    val role: String = MessageParticipant.fromRaw(participant).legacyRole,
    val content: String = "",
    val createdAt: String? = null
)
