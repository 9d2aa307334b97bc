package cn.fenririx.livingroom.android

import androidx.compose.ui.graphics.Color
import cn.fenririx.livingroom.android.data.joinedTokens
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.localizedUiText

/**
 * The text for key in the state's language.
 */
fun t(key: String, state: LivingRoomUiState): String = localizedUiText(key, state.language)

// An unknown key comes back as the key itself; the raw value is shown then.
private fun labelOr(key: String, raw: String, state: LivingRoomUiState): String =
    t(key, state).takeUnless { it == key } ?: raw

fun statusLabel(status: String, state: LivingRoomUiState): String = labelOr("status_$status", status, state)

/**
 * field is the verdict's key prefix, "fit_verdict" or "policy_verdict".
 */
fun verdictLabel(field: String, verdict: String, state: LivingRoomUiState): String =
    labelOr("${field}_$verdict", verdict, state)

fun statusTint(status: String): Color = when (status) {
    "approved", "published", "ready_to_submit" -> AppTheme.success
    "rejected", "blocked", "not_fit", "closed", "cancelled", "full" -> AppTheme.danger
    "active", "started", "interviewing", "review", "submitted" -> AppTheme.warning
    else -> AppTheme.muted
}

/**
 * One line over the filled fields of the guest application profile, or the empty-profile text.
 */
fun guestProfileSummary(state: LivingRoomUiState): String {
    val profile = state.guestProfileDraft
    return listOf(profile.ageBand, profile.city, profile.interestTags.joinedTokens(), profile.bio)
        .filter { it.isNotBlank() }
        .joinToString(" · ")
        .ifEmpty { t("settings_profile_empty", state) }
}

/**
 * The first problem with the sign-in input as text, or null when it may be sent.
 */
fun validateAuth(
    state: LivingRoomUiState,
    mode: AuthMode,
    isVerify: Boolean,
    email: String,
    password: String,
    confirmPassword: String,
    code: String,
): String? {
    val key = when {
        isVerify -> "auth_verification_code_required".takeIf { code.trim().length != 6 }
        email.isBlank() -> "auth_email_required"
        password.isEmpty() -> "auth_password_required"
        mode == AuthMode.Register && password.length < 6 -> "auth_password_min_length"
        mode == AuthMode.Register && password != confirmPassword -> "auth_password_mismatch"
        else -> null
    }
    return key?.let { t(it, state) }
}
