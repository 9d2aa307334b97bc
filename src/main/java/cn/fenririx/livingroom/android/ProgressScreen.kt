/*
 * Builds the Progress tab: the guest's own applications and match sessions in one list, with tick
 * boxes for bulk submission, then the host's pending reviews and lounges, with chat dialogs drawn
 * over the top. Data flows one way, from LivingRoomUiState into the rows, and user actions go back
 * only through LivingRoomViewModel calls. ProgressScreen keeps which chat is open as an id in
 * local state and hands that state to OpenChatDialog. OpenChatDialog looks the item up again in
 * the current state on every recomposition, so an open dialog shows the latest transcript.
 * MatchChatDialog and ApplicationChatDialog share Transcript, and each keeps its own unsent text.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.data.ConversationMessage
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.MatchSendAs
import cn.fenririx.livingroom.android.data.MessageParticipant
import cn.fenririx.livingroom.android.data.allowsApplicationChat
import cn.fenririx.livingroom.android.data.applicationActionLabelKey
import cn.fenririx.livingroom.android.data.matchSessionActionLabelKey
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

@Composable
fun ProgressScreen(state: LivingRoomUiState, viewModel: LivingRoomViewModel) {
    // Plain remember, so the open chat and the ticked sessions reset when the screen leaves
    // composition, and also when the activity is recreated.
    val openMatchId = remember { mutableStateOf<String?>(null) }
    val openApplicationId = remember { mutableStateOf<String?>(null) }
    // Ids are stored rather than session objects, so a tick survives a state refresh that replaces
    // the session instances.
    val selectedSessionIds = remember { mutableStateListOf<String>() }
    // The key Unit never changes, so this runs once each time ProgressScreen enters composition,
    // not on every state change.
    LaunchedEffect(Unit) { viewModel.refreshAuthenticated() }
    // Sessions that already became applications are shown through their application.
    val entries = (state.myApplications.map { ProgressEntry.Application(it) } +
        state.myMatchSessions.filterNot { it.hasOfficialApplication }.map { ProgressEntry.Match(it) })
        .sortedByDescending { it.sortValue }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionTitle(t("continue_workspace_participating", state))
        // Both empty texts appear only when neither list yields an entry; an account that only
        // hosts lounges still sees them above the hosting section.
        if (entries.isEmpty()) {
            Text(t("inbox_empty_title", state), color = AppTheme.secondary)
            Text(t("inbox_empty_message", state), color = AppTheme.muted)
        }
        // entries is in descending sortValue order, so applications and sessions are interleaved
        // rather than shown as two separate blocks.
        entries.forEach { entry ->
            when (entry) {
                is ProgressEntry.Application -> ApplicationRow(entry.application, state) { openApplicationId.value = entry.application.id }
                is ProgressEntry.Match -> CardColumn(Modifier.clickable { openMatchId.value = entry.session.id }) {
                    val session = entry.session
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only sessions with canSubmit get a tick box; the title is drawn either
                        // way.
                        if (session.canSubmit) {
                            // Ticking adds the id and unticking removes it; the callback fires
                            // only when the box changes, so the same id is not added twice.
                            Checkbox(
                                checked = session.id in selectedSessionIds,
                                onCheckedChange = { checked -> if (checked) selectedSessionIds += session.id else selectedSessionIds -= session.id },
                            )
                        }
                        // Falls back to the raw loungeId when the session carries no lounge
                        // object.
                        CardTitle(session.lounge?.title ?: session.loungeId)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // statusLabel shows the raw status when no text exists for
                        // status_<status>, and statusTint sorts it into a colour group; for
                        // example "interviewing" gets the warning tint and an unlisted status gets
                        // the muted one.
                        TagChip(statusLabel(session.status, state), statusTint(session.status))
                        // The verdict chip appears only when the session has a fit verdict, and
                        // its text is looked up under fit_verdict_<verdict>.
                        session.fitVerdict?.let { TagChip(verdictLabel("fit_verdict", it, state), AppTheme.primaryMuted) }
                    }
                    // The call-to-action text comes from a key chosen by status, so the same row
                    // reads differently as a session moves from one status to the next.
                    Text(t(matchSessionActionLabelKey(session.status), state), color = AppTheme.primary)
                }
            }
        }
        // Checks every match session in state, including ones left out of the list because they
        // already have an application; the button is enabled only once at least one box is ticked.
        if (state.myMatchSessions.any { it.canSubmit }) {
            PrimaryButton(t("inbox_submit_selected_matches", state), Modifier.fillMaxWidth(), enabled = selectedSessionIds.isNotEmpty()) {
                // toList copies the ids before clear() empties the observable list, so the view
                // model is not handed the list that is about to be emptied.
                viewModel.submitMatchSessions(selectedSessionIds.toList())
                // The ticks are dropped as soon as submitMatchSessions returns, whatever the
                // submission's outcome.
                selectedSessionIds.clear()
            }
        }

        SectionTitle(t("continue_workspace_hosting", state))
        Text(t("inbox_host_review_title", state), color = AppTheme.muted)
        // Each ReviewRow keeps its own note, keyed by application id.
        state.hostReviewApplications.forEach { ReviewRow(it, state, viewModel) }
        Text(t("continue_section_lounges", state), color = AppTheme.muted)
        state.myLounges.forEach { LoungeManageRow(it, state, viewModel) }
    }

    // Drawn after the Column so the dialogs compose above the scrolled content; at most one match
    // chat and one application chat can be open, since each is driven by a single id.
    OpenChatDialog(openMatchId, openApplicationId, state, viewModel)
}

/**
 * The chat of the open session or application, as the current state holds it.
 */
@Composable
fun OpenChatDialog(
    openMatchId: MutableState<String?>,
    openApplicationId: MutableState<String?>,
    state: LivingRoomUiState,
    viewModel: LivingRoomViewModel,
) {
    // If the id no longer matches any session, for example after a refresh removed it, nothing is
    // drawn and the id stays set.
    openMatchId.value?.let { id ->
        state.myMatchSessions.firstOrNull { it.id == id }?.let { MatchChatDialog(it, state, viewModel) { openMatchId.value = null } }
    }
    // Same lookup for applications; each onDismiss clears only its own id, so closing one dialog
    // leaves the other kind untouched.
    openApplicationId.value?.let { id ->
        state.myApplications.firstOrNull { it.id == id }?.let { ApplicationChatDialog(it, state, viewModel) { openApplicationId.value = null } }
    }
}

@Composable
private fun ApplicationRow(application: LoungeApplication, state: LivingRoomUiState, onOpen: () -> Unit) {
    // The whole card is the click target, and the open callback is wrapped in
    // ApplicationRowOpenAction rather than passed directly.
    CardColumn(Modifier.clickable(onClick = ApplicationRowOpenAction(onOpen))) {
        CardTitle(application.lounge?.title ?: application.loungeId)
        // ApplicationRowTagChips returns a function that takes the FlowRow scope, so it is invoked
        // with this to place the chips inside the row.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { ApplicationRowTagChips(application, state)(this) }
        Text(t(applicationActionLabelKey(application.status), state), color = AppTheme.primary)
    }
}

/**
 * An application waiting for my decision as host.
 */
@Composable
private fun ReviewRow(application: LoungeApplication, state: LivingRoomUiState, viewModel: LivingRoomViewModel) {
    // Keyed by application.id: when the list shifts and this slot shows another application, the
    // note starts empty again instead of carrying over text typed for the previous one.
    val note = remember(application.id) { mutableStateOf("") }
    CardColumn {
        CardTitle(application.lounge?.title ?: application.loungeId)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { ApplicationStatusSummaryTagChips(application, state)(this) }
        val profile = application.guestProfile
        // Blank profile fields are dropped before joining; for example ageBand "25-34", city ""
        // and bio "Quiet" give "25-34 · Quiet", and with all three blank the line is empty.
        Text(listOf(profile.ageBand, profile.city, profile.bio).filter { it.isNotBlank() }.joinToString(" · "), color = AppTheme.primaryMuted)
        application.effectiveMatchSummary?.takeIf { it.isNotBlank() }?.let { Text(it, color = AppTheme.muted) }
        InputField(t("review_note", state), note.value, { note.value = it })
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The note is trimmed, so whitespace-only input is sent as an empty string; approve
            // and reject send the same note and differ only in the Boolean.
            PrimaryButton(t("review_approve", state), Modifier.weight(1f)) { viewModel.reviewApplication(application, true, note.value.trim()) }
            SecondaryButton(t("review_reject", state), Modifier.weight(1f)) { viewModel.reviewApplication(application, false, note.value.trim()) }
        }
    }
}

@Composable
private fun Transcript(messages: List<ConversationMessage>, emptyKey: String, state: LivingRoomUiState) {
    // The empty text and the loop are not exclusive branches; with no messages the loop simply
    // draws nothing.
    if (messages.isEmpty()) Text(t(emptyKey, state), color = AppTheme.muted)
    messages.forEach { message ->
        val participant = MessageParticipant.fromRaw(message.participant)
        // Each speaker's label comes from the key participant_<rawValue>; only the guest user's
        // lines use the secondary colour, and every other participant's lines use the muted
        // primary one.
        Text("${t("participant_${participant.rawValue}", state)}: ${message.content}", color = if (participant == MessageParticipant.GuestUser) AppTheme.secondary else AppTheme.primaryMuted)
    }
}

@Composable
fun MatchChatDialog(session: LoungeMatchSession, state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // ChatDialogInputState serves as the remember calculation and yields the MutableState<String>
    // that holds the unsent text; it lives only while the dialog is in composition, so closing the
    // dialog discards a draft.
    val input = remember(calculation = ChatDialogInputState)
    LivingRoomDialog(t("match_chat_title", state), t("common_close", state), onDismiss) {
        CardTitle(session.lounge?.title ?: session.loungeId)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            TagChip(statusLabel(session.status, state), statusTint(session.status))
            // The score and confidence chips appear only when the session has those values.
            session.readinessScore?.let { TagChip("${t("match_score_label", state)} $it", AppTheme.warning) }
            session.confidence?.let { TagChip("${t("match_confidence_label", state)} $it", AppTheme.primaryMuted) }
        }
        // The reasons show only when the list is present and non-empty, and the next question only
        // when it is present and not blank.
        session.decisionReasons?.takeIf { it.isNotEmpty() }?.let { reasons ->
            Text(t("match_reasons_title", state), color = AppTheme.muted)
            reasons.forEach { Text("· $it", color = AppTheme.primaryMuted) }
        }
        session.nextQuestion?.takeIf { it.isNotBlank() }?.let {
            Text(t("match_next_question_title", state), color = AppTheme.muted)
            Text(it, color = AppTheme.secondary)
        }
        Transcript(session.transcript, "match_chat_empty", state)
        if (session.hasOfficialApplication) Text(t("match_application_exists_note", state), color = AppTheme.muted)
        // When canChat is false, the input and both send buttons are replaced by the closed
        // notice.
        if (session.canChat) {
            InputField(t("chat_message_hint", state), getChatInput(input), ChatDialogInputUpdate(input), singleLine = false)
            // One send lambda, typed with a MatchSendAs parameter, serves both buttons; each
            // wrapper receives it together with the input state.
            val onSend: (String, MatchSendAs) -> Unit = { text, sendAs ->
                viewModel.sendMatchSessionMessage(session, text, sendAs)
            }
            // Only this user button is disabled while state.isBusy is true.
            PrimaryButton(t("match_send_as_user", state), Modifier.fillMaxWidth(), enabled = !state.isBusy, onClick = ChatDialogSendUser(onSend, input))
            SecondaryButton(t("match_send_as_avatar", state), Modifier.fillMaxWidth(), onClick = ChatDialogSendAvatar(onSend, input))
        } else {
            Text(t("match_chat_closed", state), color = AppTheme.warning)
        }
        // Submits just this session, as a one-element list, through the same call that the list's
        // bulk button uses.
        if (session.canSubmit) {
            PrimaryButton(t("detail_submit_formal_application", state), Modifier.fillMaxWidth()) {
                viewModel.submitMatchSessions(listOf(session.id))
            }
        }
    }
}

@Composable
fun ApplicationChatDialog(application: LoungeApplication, state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // This input state is separate from any match-chat draft.
    val input = remember(calculation = ChatDialogInputState)
    LivingRoomDialog(t("application_chat_title", state), t("common_close", state), onDismiss) {
        CardTitle(application.lounge?.title ?: application.loungeId)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { ApplicationStatusSummaryTagChips(application, state)(this) }
        application.aiSummary?.takeIf { it.isNotBlank() }?.let {
            Text(t("application_current_decision", state), color = AppTheme.muted)
            Text(it, color = AppTheme.secondary)
        }
        // The application's own exact location is used first, and the lounge's only when the
        // application has none.
        val location = application.exactLocation ?: application.lounge?.exactLocation
        // The address shows only for the status string "approved", so a location present under any
        // other status stays hidden.
        if (application.status == "approved" && location != null) {
            Text(t("application_exact_location_unlocked", state), color = AppTheme.muted)
            Text(location.address, color = AppTheme.success)
        }
        Transcript(application.transcript, "application_chat_empty", state)
        // allowsApplicationChat decides from the status string alone whether replies can be sent.
        if (allowsApplicationChat(application.status)) {
            InputField(t("chat_message_hint", state), getChatInput(input), ChatDialogInputUpdate(input), singleLine = false)
            // The second lambda parameter is ignored because application messages have no send-as
            // choice; unlike the match chat's user button, this one is not disabled while busy.
            PrimaryButton(
                t("application_send_message", state),
                Modifier.fillMaxWidth(),
                onClick = ChatDialogSendUser({ text, _ -> viewModel.sendApplicationMessage(application, text) }, input),
            )
        } else {
            Text(t("application_chat_closed", state), color = AppTheme.warning)
        }
    }
}
