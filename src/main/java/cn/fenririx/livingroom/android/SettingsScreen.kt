/*
 * Builds the Settings tab and its editing dialogs: account status and wallet, language choice, and
 * the guest, host and finder profiles. SettingsScreen holds flags in local state that decide which
 * dialog is drawn; buttons set them, and each dialog's onDismiss clears its own. Each profile
 * dialog copies the current profile from LivingRoomUiState into local text fields once when it
 * opens and edits only those copies. On save it rebuilds a profile object, trimming text and
 * splitting list fields with splitTokenList, hands it to the view model and closes. Nothing
 * reaches the view model before save is pressed.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.data.AppLanguage
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.joinedTokens
import cn.fenririx.livingroom.android.data.splitTokenList
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

@Composable
fun SettingsScreen(state: LivingRoomUiState, viewModel: LivingRoomViewModel) {
    // null means no sign-in dialog; Login or Register opens AuthDialog in that mode, and its
    // dismiss sets the value back to null.
    val authMode = remember { mutableStateOf<AuthMode?>(null) }
    // Once shown, the recharge note stays until the screen leaves composition, because nothing
    // sets this back to false.
    val showRechargeNote = remember { mutableStateOf(false) }
    val showGuestProfile = remember { mutableStateOf(false) }
    val showHostProfile = remember { mutableStateOf(false) }
    val showFinderProfile = remember { mutableStateOf(false) }
    val account = state.account

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        SectionTitle(t("settings_title", state))
        CardColumn {
            Text(t("settings_account_section", state), color = AppTheme.muted)
            // A guest session shows the guest label and the login and register buttons; any other
            // account shows its name and a logout button.
            if (account.isGuestSession) {
                Text(t("settings_account_guest_mode", state), color = AppTheme.secondary)
            } else {
                Text(t("settings_account_signed_in", state), color = AppTheme.secondary)
                // The nickname is preferred, then the email, and an empty line is shown when both
                // are missing.
                Text(account.user?.nickname ?: account.email.orEmpty(), color = AppTheme.primaryMuted)
            }
            // The balance is printed through string interpolation, with no formatting applied.
            Text("${t("settings_balance_label", state)}: ${account.balance}", color = AppTheme.secondary)
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Sync only asks the view model to refresh the wallet; the balance line changes
                // only when new state arrives.
                SecondaryButton(t("settings_sync_wallet", state), onClick = viewModel::refreshWallet)
                SecondaryButton(t("settings_recharge", state)) { showRechargeNote.value = true }
            }
            // Recharging is not offered on Android: the button only explains that, and no payment is taken.
            if (showRechargeNote.value) Text(t("settings_recharge_deferred", state), color = AppTheme.warning)
            if (account.isGuestSession) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    PrimaryButton(t("settings_login", state)) { authMode.value = AuthMode.Login }
                    SecondaryButton(t("settings_register", state)) { authMode.value = AuthMode.Register }
                }
            } else {
                SecondaryButton(t("settings_logout", state), onClick = viewModel::logout)
            }
        }
        SectionTitle(t("settings_language_section", state))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per AppLanguage entry; the selected chip is the entry equal to
            // state.language, and a tap passes that entry to setLanguage.
            AppLanguage.entries.forEach { language ->
                FilterChip(
                    selected = language == state.language,
                    onClick = { viewModel.setLanguage(language) },
                    label = { Text(language.displayName) },
                )
            }
        }
        // Receives the three profile flags as MutableState, so it can open the profile dialogs
        // that are drawn after the Column.
        SettingsScreenContent(state, showGuestProfile, showHostProfile, showFinderProfile)
    }

    // The dialogs come after the Column so they draw on top of it; each is driven by its own flag.
    authMode.value?.let { mode -> AuthDialog(state, viewModel, mode) { authMode.value = null } }
    if (showGuestProfile.value) GuestProfileDialog(state, viewModel) { showGuestProfile.value = false }
    if (showHostProfile.value) HostProfileDialog(state, viewModel) { showHostProfile.value = false }
    if (showFinderProfile.value) FinderProfileDialog(state, viewModel) { showFinderProfile.value = false }
}

@Composable
fun GuestProfileDialog(state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    val profile = state.guestProfileDraft
    // Seeded once from guestProfileDraft: remember has no key, so a state change while the dialog
    // is open does not overwrite the edits, and reopening the dialog seeds it afresh because
    // closing removes it from composition.
    val isAdult = remember { mutableStateOf(profile.isAdult) }
    val ageBand = remember { mutableStateOf(profile.ageBand) }
    val city = remember { mutableStateOf(profile.city) }
    // Each list field is edited as a single text, joined with joinedTokens here and split back
    // with splitTokenList on save.
    val interests = remember { mutableStateOf(profile.interestTags.joinedTokens()) }
    val intents = remember { mutableStateOf(profile.intents.joinedTokens()) }
    val boundaries = remember { mutableStateOf(profile.boundaries.joinedTokens()) }
    val bio = remember { mutableStateOf(profile.bio) }

    LivingRoomDialog(t("find_profile_profile_title", state), t("common_close", state), onDismiss) {
        // The whole row is the toggle target; the Checkbox has onCheckedChange = null, so it only
        // displays the value and a tap is not handled twice.
        Row(
            Modifier.toggleable(value = isAdult.value, onValueChange = GuestProfileIsAdultSetter(isAdult)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(checked = isAdult.value, onCheckedChange = null)
            Text(t("application_profile_adult", state), color = AppTheme.secondary)
        }
        InputField(t("application_profile_age_band", state), ageBand.value, GuestProfileAgeBandSetter(ageBand))
        InputField(t("application_profile_city", state), city.value, GuestProfileCitySetter(city))
        InputField(t("application_profile_interests", state), interests.value, GuestProfileInterestsSetter(interests))
        InputField(t("application_profile_intents", state), intents.value, GuestProfileIntentsSetter(intents))
        InputField(t("application_profile_boundaries", state), boundaries.value, GuestProfileBoundariesSetter(boundaries))
        InputField(t("application_profile_bio", state), bio.value, GuestProfileBioSetter(bio), singleLine = false)
        PrimaryButton(t("common_save", state)) {
            // Text fields are trimmed and list fields split, so an interests text holding two
            // tokens becomes a two-element list, and whitespace around ageBand, city and bio is
            // dropped.
            viewModel.updateGuestProfile(
                GuestApplicationProfile(
                    isAdult = isAdult.value,
                    ageBand = ageBand.value.trim(),
                    city = city.value.trim(),
                    interestTags = splitTokenList(interests.value),
                    intents = splitTokenList(intents.value),
                    boundaries = splitTokenList(boundaries.value),
                    bio = bio.value.trim(),
                )
            )
            // Closes right after handing the profile over, without waiting for any result.
            onDismiss()
        }
    }
}

@Composable
fun HostProfileDialog(state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // Seeds from state.hostProfile rather than a draft field, once on opening, as in the guest
    // dialog.
    val profile = state.hostProfile
    val hostStyle = remember { mutableStateOf(profile.hostStyle) }
    val preferredGuestTags = remember { mutableStateOf(profile.preferredGuestTags.joinedTokens()) }
    val hardRequirements = remember { mutableStateOf(profile.hardRequirements.joinedTokens()) }
    val interestTags = remember { mutableStateOf(profile.interestTags.joinedTokens()) }
    val vibe = remember { mutableStateOf(profile.vibe) }

    LivingRoomDialog(t("host_workspace_edit_profile", state), t("common_close", state), onDismiss) {
        InputField(t("settings_host_style_title", state), hostStyle.value, HostProfileStyleSetter(hostStyle))
        InputField(t("settings_pref_guest_tags_title", state), preferredGuestTags.value, HostProfilePreferredGuestTagsSetter(preferredGuestTags))
        InputField(t("settings_hard_requirements_title", state), hardRequirements.value, HostProfileHardRequirementsSetter(hardRequirements))
        InputField(t("settings_interest_tags_title", state), interestTags.value, HostProfileInterestTagsSetter(interestTags))
        InputField(t("settings_vibe_title", state), vibe.value, HostProfileVibeSetter(vibe))
        PrimaryButton(t("settings_save_host_profile", state)) {
            // updateHostProfile is called first and saveHostProfile second; the save call takes no
            // profile argument.
            viewModel.updateHostProfile(
                HostPreferenceProfile(
                    hostStyle = hostStyle.value.trim(),
                    preferredGuestTags = splitTokenList(preferredGuestTags.value),
                    hardRequirements = splitTokenList(hardRequirements.value),
                    interestTags = splitTokenList(interestTags.value),
                    vibe = vibe.value.trim(),
                )
            )
            viewModel.saveHostProfile()
            onDismiss()
        }
    }
}

@Composable
fun FinderProfileDialog(state: LivingRoomUiState, viewModel: LivingRoomViewModel, onDismiss: () -> Unit) {
    // Same seed-once pattern over state.finderProfile, with plain lambdas as setters.
    val profile = state.finderProfile
    val interestTags = remember { mutableStateOf(profile.interestTags.joinedTokens()) }
    val preferredFormats = remember { mutableStateOf(profile.preferredFormats.joinedTokens()) }
    val notes = remember { mutableStateOf(profile.notes) }

    LivingRoomDialog(t("find_profile_preferences_title", state), t("common_close", state), onDismiss) {
        InputField(t("settings_finder_interest_tags_title", state), interestTags.value, { interestTags.value = it })
        InputField(t("settings_finder_formats_title", state), preferredFormats.value, { preferredFormats.value = it })
        InputField(t("settings_notes_title", state), notes.value, { notes.value = it }, singleLine = false)
        PrimaryButton(t("settings_save_finder_profile", state)) {
            // As in the host dialog: update with the rebuilt profile, then call saveFinderProfile,
            // then close.
            viewModel.updateFinderProfile(
                FinderPreferenceProfile(
                    interestTags = splitTokenList(interestTags.value),
                    preferredFormats = splitTokenList(preferredFormats.value),
                    notes = notes.value.trim(),
                )
            )
            viewModel.saveFinderProfile()
            onDismiss()
        }
    }
}
