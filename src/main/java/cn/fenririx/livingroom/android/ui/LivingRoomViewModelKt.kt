@file:JvmName("LivingRoomViewModelKt")

package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.ConversationMessage
import cn.fenririx.livingroom.android.data.LoungeDraft
import cn.fenririx.livingroom.android.data.MessageParticipant

import java.time.Instant
import java.time.temporal.ChronoUnit

// New draft starting two hours from now.
fun defaultDraft(locale: String): LoungeDraft {
    // ISO-8601 UTC text, so 10:00Z now gives 12:00Z. It is read per call.
    val start = Instant.now().plus(2, ChronoUnit.HOURS).toString()
    return LoungeDraft(
        startsAt = start,
        locale = locale,
    )
}

/**
 * Sets both participant and role from GuestUser, using the raw and legacy forms.
 */
fun messageFromUser(content: String): ConversationMessage =
    ConversationMessage(
        participant = MessageParticipant.GuestUser.rawValue,
        role = MessageParticipant.GuestUser.legacyRole,
        content = content,
    )
