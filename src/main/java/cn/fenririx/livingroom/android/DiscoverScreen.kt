/*
 * Shows the browse tab for one region: it asks the view model to refresh lounges for the region's
 * coordinates, lists AI picks and nearby lounges as cards, and lets the user tick several lounges
 * to start matches in one call. Tapping a card puts the lounge into selectedLounge, which opens
 * LoungeDetailDialog; that dialog keeps its own flags for sign-in, reporting and chat. Data is
 * read from LivingRoomUiState and requests are sent through LivingRoomViewModel, so the
 * composables here hold UI choices such as which dialog is open and which boxes are ticked.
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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.resolveLoungeDetailActions
import cn.fenririx.livingroom.android.data.resolveLoungeViewerStatus
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

@Composable
fun DiscoverScreen(
    state: LivingRoomUiState,
    region: BrowseRegion,
    onRegionChange: (BrowseRegion) -> Unit,
    viewModel: LivingRoomViewModel,
) {
    // The tapped lounge; a non-null value opens LoungeDetailDialog at the end of this screen, and
    // dismissing it sets it back to null.
    val selectedLounge = remember { mutableStateOf<Lounge?>(null) }
    // Ids of ticked lounges. As a snapshot list, each add or remove recomposes the checkboxes and
    // the match button; it is not tied to the region and is emptied by the callback given to
    // startMatchSessions.
    val selectedIds = remember { mutableStateListOf<String>() }
    // Browsing needs the session's token, so it waits for the restore and follows sign-in and sign-out.
    LaunchedEffect(region, state.account.isRestoring, state.account.sessionType) {
        // While a session restore runs nothing is fetched; the effect restarts when restoring
        // ends, so the fetch still happens then.
        if (!state.account.isRestoring) viewModel.refreshBrowse(region.latitude, region.longitude)
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionTitle(t("discover_hero_title", state))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            MetricCard(t("discover_hero_rooms", state), state.nearbyLounges.size.toString(), Modifier.weight(1f))
            MetricCard(t("discover_hero_ai_picks", state), state.recommendations.size.toString(), Modifier.weight(1f))
        }
        Text(t("location_city", state), color = AppTheme.muted)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip shows the region's key as it stands; tapping hands the region up, and the
            // new region then restarts the effect above.
            BrowseRegion.entries.forEach { entry ->
                FilterChip(selected = entry == region, onClick = { onRegionChange(entry) }, label = { Text(entry.key) })
            }
        }

        SectionTitle(t("discover_recommended_section", state))
        // Disabled while state.isBusy is true; the button reuses the section title's text.
        PrimaryButton(t("discover_recommended_section", state), Modifier.fillMaxWidth(), enabled = !state.isBusy) {
            viewModel.requestRecommendations(region.latitude, region.longitude)
        }
        // A pick is matched to a nearby lounge by id; when none matches, the card still shows but
        // tapping it does nothing.
        state.recommendations.forEach { pick ->
            val lounge = state.nearbyLounges.firstOrNull { it.id == pick.id }
            CardColumn(Modifier.clickable(onClick = lounge?.let { SelectLoungeAction(it, selectedLounge) } ?: NoOpAction)) {
                CardTitle(pick.title)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Verdict and score tags appear only when the pick carries them; the distance
                    // tag always shows, in meters.
                    pick.fitVerdict?.let { TagChip(verdictLabel("fit_verdict", it, state), AppTheme.success) }
                    pick.compositeScore?.let { TagChip("${t("match_score_label", state)} $it", AppTheme.warning) }
                    TagChip("${pick.approximateDistanceMeters}m")
                }
                Text(pick.reason, color = AppTheme.muted)
            }
        }

        SectionTitle(t("discover_nearby_section", state))
        if (state.nearbyLounges.isEmpty()) {
            Text(t("explore_empty_title", state), color = AppTheme.secondary)
            Text(t("explore_empty_message", state), color = AppTheme.muted)
        }
        state.nearbyLounges.forEach { lounge ->
            CardColumn(Modifier.clickable(onClick = SelectLoungeAction(lounge, selectedLounge))) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Ticking adds the id and unticking removes it, so the list holds each ticked
                    // id once.
                    Checkbox(
                        checked = lounge.id in selectedIds,
                        onCheckedChange = { checked -> if (checked) selectedIds += lounge.id else selectedIds -= lounge.id },
                    )
                    CardTitle(lounge.title)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { LoungeDetailTagsContent(lounge) }
            }
        }
        if (state.nearbyLounges.isNotEmpty()) {
            // Shown only when there are nearby lounges, and enabled once at least one is ticked.
            PrimaryButton(t("explore_start_parallel_match", state), Modifier.fillMaxWidth(), enabled = selectedIds.isNotEmpty()) {
                // toList hands over a copy, so clearing the ticks in the callback does not change
                // the ids already sent.
                viewModel.startMatchSessions(selectedIds.toList()) { selectedIds.clear() }
            }
        }
    }

    selectedLounge.value?.let { lounge ->
        LoungeDetailDialog(state.nearbyLounges.firstOrNull { it.id == lounge.id } ?: lounge, state, viewModel) {
            selectedLounge.value = null
        }
    }
}

/**
 * A lounge's details and the actions its viewer has. ownLounge shows the host how guests see it,
 * with every action inert.
 */
@Composable
fun LoungeDetailDialog(
    lounge: Lounge,
    state: LivingRoomUiState,
    viewModel: LivingRoomViewModel,
    ownLounge: Boolean = false,
    onDismiss: () -> Unit,
) {
    // Non-null opens AuthDialog over the details; set when an action needs sign-in.
    val authMode = remember { mutableStateOf<AuthMode?>(null) }
    val showReport = remember { mutableStateOf(false) }
    val openMatchId = remember { mutableStateOf<String?>(null) }
    val openApplicationId = remember { mutableStateOf<String?>(null) }
    // Only the first application and first match session with this lounge's id feed the status and
    // actions; each is null when there is none.
    val application = state.myApplications.firstOrNull { it.loungeId == lounge.id }
    val matchSession = state.myMatchSessions.firstOrNull { it.loungeId == lounge.id }

    LivingRoomDialog(lounge.title, t("common_close", state), onDismiss) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { LoungeDetailTagsContent(lounge) }
        Text(lounge.publicDescription, color = AppTheme.secondary)
        val status = resolveLoungeViewerStatus(lounge, application, matchSession)
        Text("${t("detail_current_status", state)}: ${statusLabel(status, state)}", color = statusTint(status))
        // The exact address appears only when the lounge carries an exact location.
        lounge.exactLocation?.let {
            Text(t("detail_exact_location", state), color = AppTheme.muted)
            Text(it.address, color = AppTheme.success)
        }
        // Each resolved action becomes one button whose click goes through
        // LoungeDetailHandleAction with the handlers chosen below.
        resolveLoungeDetailActions(lounge, application, matchSession).forEach { action ->
            val onClick = {
                if (ownLounge) {
                    // The host's preview passes NoOpAction, IgnoreLoungeApplication and
                    // IgnoreMatchSession in place of every handler.
                    LoungeDetailHandleAction(
                        action, application, matchSession, state, NoOpAction, IgnoreLoungeApplication,
                        IgnoreMatchSession, IgnoreMatchSession, NoOpAction,
                    )
                } else {
                    // The continue handlers only store an id for OpenChatDialog to read; starting
                    // a match sends just this lounge's id.
                    LoungeDetailHandleAction(
                        action, application, matchSession, state,
                        onStartMatch = { viewModel.startMatchSessions(listOf(lounge.id)) },
                        onContinueApplication = { openApplicationId.value = it.id },
                        onContinueMatch = { openMatchId.value = it.id },
                        onSubmitMatch = { viewModel.submitMatchSessions(listOf(it.id)) },
                        onRequireAuth = { authMode.value = AuthMode.Login },
                    )
                }
            }
            if (action.primary) {
                PrimaryButton(t(action.labelKey, state), Modifier.fillMaxWidth(), onClick = onClick)
            } else {
                SecondaryButton(t(action.labelKey, state), Modifier.fillMaxWidth(), onClick = onClick)
            }
        }
        // Applying is offered only while there is no application for this lounge, and stays
        // disabled in the host's preview.
        if (application == null) {
            SecondaryButton(
                t("book_detail_apply", state),
                Modifier.fillMaxWidth(),
                enabled = !ownLounge,
                onClick = if (ownLounge) NoOpAction else ({ viewModel.startApplication(lounge.id) }),
            )
        }
        if (!ownLounge) {
            TextButton(onClick = { showReport.value = true }) { Text(t("detail_report_lounge", state), color = AppTheme.danger) }
        }
    }

    authMode.value?.let { mode -> AuthDialog(state, viewModel, mode) { authMode.value = null } }
    if (showReport.value) ReportDialog(lounge, state, viewModel) { showReport.value = false }
    // Composed on every pass and given both id holders that the continue handlers fill.
    OpenChatDialog(openMatchId, openApplicationId, state, viewModel)
}

/**
 * Reason codes sent with a report; the server knows them by these names.
 */
private val reportReasonCodes = listOf("safety", "misleading", "spam", "other")

@Composable
fun ReportDialog(lounge: Lounge, state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // Starts at the first code, so a report always carries one of the listed reasons.
    val reason = remember { mutableStateOf(reportReasonCodes.first()) }
    val message = remember { mutableStateOf("") }
    LivingRoomDialog(t("detail_report_lounge", state), t("common_cancel", state), onDismiss) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            reportReasonCodes.forEach { code ->
                FilterChip(selected = code == reason.value, onClick = { reason.value = code }, label = { Text(code) })
            }
        }
        InputField(t("report_details_title", state), message.value, { message.value = it }, singleLine = false)
        PrimaryButton(t("common_submit_report", state), Modifier.fillMaxWidth()) {
            // The details are trimmed, and the dialog closes right after calling submitReport,
            // with no callback involved.
            viewModel.submitReport("lounge", lounge.id, reason.value, message.value.trim())
            onDismiss()
        }
    }
}
