/*
 * Builds the host tab. A guest session gets a sign-in prompt; a signed-in user gets the workspace
 * body, one managing row per lounge with a publish or close button, and a prompt to fill the host
 * profile while it is empty. Remembered flags decide which dialog lies over the tab: sign-in, the
 * composer or the host profile editor. The composer keeps a three-step form in its own holders,
 * turns it into a draft on publish, checks it with validationKeys and calls publishLounge only
 * when no problem keys come back.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeRules
import cn.fenririx.livingroom.android.data.splitTokenList
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel
import cn.fenririx.livingroom.android.ui.defaultDraft

@Composable
fun HostScreen(state: LivingRoomUiState, viewModel: LivingRoomViewModel, onOpenProgress: () -> Unit) {
    // Non-null shows AuthDialog over the tab; the guest prompt receives this holder, and
    // dismissing the dialog clears it.
    val authMode = remember { mutableStateOf<AuthMode?>(null) }
    val showComposer = remember { mutableStateOf(false) }
    val showHostProfile = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (state.account.isGuestSession) {
            // HostScreenAuthContent returns a composable lambda, which is called here at once.
            HostScreenAuthContent(state, authMode)()
        } else {
            HostScreenBody(state, onOpenProgress, showComposer, showHostProfile)
            SectionTitle(t("continue_section_lounges", state))
            // With no lounges, an empty state appears whose button opens the composer.
            if (state.myLounges.isEmpty()) {
                Text(t("host_workspace_empty_title", state), color = AppTheme.secondary)
                Text(t("host_workspace_empty_message", state), color = AppTheme.muted)
                PrimaryButton(t("host_workspace_create_action", state), onClick = HostScreenShowComposerSetter(showComposer))
            }
            // Each row remembers its own preview flag.
            state.myLounges.forEach { LoungeManageRow(it, state, viewModel) }
            // An unset host profile gives AI pre-matches nothing to ask about.
            if (state.hostProfile.hostStyle.isBlank() && state.hostProfile.hardRequirements.isEmpty()) {
                // Shown only when the host style is blank and there are no hard requirements;
                // setting either one hides the prompt.
                Text("${t("settings_host_style_title", state)}: ${t("settings_profile_empty", state)}", color = AppTheme.muted)
                SecondaryButton(t("host_workspace_edit_profile", state), onClick = HostScreenShowHostProfileSetter(showHostProfile))
            }
        }
    }

    authMode.value?.let { mode -> AuthDialog(state, viewModel, mode) { authMode.value = null } }
    if (showComposer.value) ComposerDialog(state, viewModel, DismissComposerAction(showComposer))
    if (showHostProfile.value) HostProfileDialog(state, viewModel) { showHostProfile.value = false }
}

/**
 * One of my lounges, with its counts and the status change it allows; its title opens how guests see it.
 */
@Composable
fun LoungeManageRow(lounge: Lounge, state: LivingRoomUiState, viewModel: LivingRoomViewModel) {
    // Per-row flag: tapping the title sets it and dismissing the preview clears it.
    val showPreview = remember { mutableStateOf(false) }
    CardColumn {
        CardTitle(lounge.title, Modifier.clickable { showPreview.value = true })
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { LoungeManageRowTags(lounge, state) }
        // Only the exact status published offers closing; any other status offers publishing. Each
        // button is labeled with the status it leads to.
        if (lounge.status == "published") {
            SecondaryButton(t("status_closed", state)) { CloseLoungeAction(lounge, viewModel) }
        } else {
            SecondaryButton(t("status_published", state)) { PublishLoungeAction(lounge, viewModel) }
        }
    }
    // ownLounge = true makes the detail dialog's actions inert and hides its report link.
    if (showPreview.value) LoungeDetailDialog(lounge, state, viewModel, ownLounge = true) { showPreview.value = false }
}

/**
 * The lounge composer in three steps; publishing checks the draft here before any request.
 */
@Composable
fun ComposerDialog(state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // Built once from the locale at first composition; its values seed the fields and fill
    // whatever the form does not edit.
    val initial = remember { defaultDraft(state.localeIdentifier) }
    // Step index 0, 1 or 2, one per entry of stepKeys.
    val step = remember { mutableIntStateOf(0) }
    val title = remember { mutableStateOf(initial.title) }
    val startsAt = remember { mutableStateOf(initial.startsAt) }
    val duration = remember { mutableStateOf(initial.durationMinutes.toString()) }
    val publicDescription = remember { mutableStateOf(initial.publicDescription) }
    val maxGuests = remember { mutableStateOf(initial.maxGuests.toString()) }
    // Tags, longitude, vibe and prohibited items start empty rather than from the default draft.
    val tags = remember { mutableStateOf("") }
    val exactAddress = remember { mutableStateOf(initial.exactAddress) }
    val latitude = remember(calculation = ComposerLatitudeState)
    val longitude = remember { mutableStateOf("") }
    val hardRequirements = remember(calculation = ComposerHardRequirementsState)
    val vibe = remember { mutableStateOf("") }
    val prohibited = remember { mutableStateOf("") }
    val advanced = remember(calculation = ComposerAdvancedState)
    val localError = remember(calculation = ComposerLocalErrorState)
    // The size of this list sets the step count; its last index, 2, is where Next becomes Publish.
    val stepKeys = listOf("compose_step_basics", "compose_step_location", "compose_step_rules")

    LivingRoomDialog(t("host_workspace_create_action", state), t("common_close", state), onDismiss) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The current step's chip is drawn in the primary color, the others muted.
            stepKeys.forEachIndexed { index, key ->
                TagChip(t(key, state), if (index == step.intValue) AppTheme.primary else AppTheme.muted)
            }
        }
        // All holders live in the dialog, not in a step, so moving back and forth keeps what was
        // typed.
        when (step.intValue) {
            0 -> {
                InputField(t("common_title", state), title.value, ComposerTitleUpdate(title))
                InputField(t("common_start_time", state), startsAt.value, ComposerStartsAtUpdate(startsAt))
                InputField("${t("common_duration", state)} (${t("common_minutes_unit", state)})", duration.value, ComposerDurationUpdate(duration))
                InputField(t("composer_public_summary", state), publicDescription.value, ComposerPublicDescriptionUpdate(publicDescription), singleLine = false)
                InputField(t("common_max_guests", state), maxGuests.value, ComposerMaxGuestsUpdate(maxGuests))
                InputField(t("composer_public_tags", state), tags.value, ComposerTagsUpdate(tags))
            }
            1 -> {
                InputField(t("composer_public_address", state), exactAddress.value, ComposerExactAddressUpdate(exactAddress))
                InputField(t("common_latitude", state), latitude.value, ComposerLatitudeUpdate(latitude))
                InputField(t("common_longitude", state), longitude.value, ComposerLongitudeUpdate(longitude))
            }
            else -> {
                InputField(t("composer_hard_requirements", state), hardRequirements.value, ComposerHardRequirementsUpdate(hardRequirements))
                InputField(t("common_vibe", state), vibe.value, ComposerVibeUpdate(vibe))
                InputField(t("composer_disallowed_items", state), prohibited.value, ComposerProhibitedUpdate(prohibited))
                InputField(t("composer_advanced_requirements", state), advanced.value, ComposerAdvancedUpdate(advanced), singleLine = false)
            }
        }
        localError.value?.let { Text(it, color = AppTheme.danger) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Back is hidden on the first step, so the index cannot drop below 0.
            if (step.intValue > 0) {
                SecondaryButton(t("compose_back", state), Modifier.weight(1f)) { step.intValue -= 1 }
            }
            // Next only shows before the last step, so the index cannot pass 2.
            if (step.intValue < stepKeys.lastIndex) {
                PrimaryButton(t("compose_next", state), Modifier.weight(1f)) { step.intValue += 1 }
            } else {
                // Publishing is disabled while state.isBusy is true.
                PrimaryButton(t("composer_publish", state), Modifier.weight(1f), enabled = !state.isBusy) {
                    // Copying the default draft keeps any field this form does not edit. Duration
                    // falls back to the default: " 90 " gives 90, while "abc" or an empty field
                    // gives the draft's own duration. Latitude and longitude become null when they
                    // do not parse, and tags and list rules are split by splitTokenList.
                    val draft = initial.copy(
                        title = title.value.trim(),
                        startsAt = startsAt.value.trim(),
                        durationMinutes = duration.value.trim().toIntOrNull() ?: initial.durationMinutes,
                        publicDescription = publicDescription.value.trim(),
                        exactAddress = exactAddress.value.trim(),
                        exactLatitude = latitude.value.trim().toDoubleOrNull(),
                        exactLongitude = longitude.value.trim().toDoubleOrNull(),
                        // Text that is no number fails the draft's own check instead of passing as a default.
                        maxGuests = maxGuests.value.trim().toIntOrNull() ?: 0,
                        advancedRequirements = advanced.value.trim(),
                        publicTags = splitTokenList(tags.value),
                        rules = LoungeRules(splitTokenList(hardRequirements.value), vibe.value.trim(), splitTokenList(prohibited.value)),
                    )
                    // Each problem key is translated and the texts are joined one per line; no
                    // keys gives an empty string, which ifEmpty turns into null, clearing any
                    // earlier error.
                    val problems = draft.validationKeys()
                    localError.value = problems.joinToString("\n") { t(it, state) }.ifEmpty { null }
                    // The draft is sent only when there are no problems, with onDismiss passed
                    // along to publishLounge.
                    if (problems.isEmpty()) viewModel.publishLounge(draft, onDismiss)
                }
            }
        }
    }
}
