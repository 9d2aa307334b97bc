/*
 * Runs sign-in or registration as two steps in one dialog: email and password first (plus
 * confirmation and nickname when registering), then a code once a challenge id is held. The step
 * shown is worked out from the challenge-id holder alone, while the title, submit label and resend
 * request follow the login or register mode. The fields, local error and challenge id sit in
 * remembered holders that the submit, resend, start-over and toggle actions read and write, so
 * input survives recomposition while the dialog is open.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

/**
 * Sign-in and registration: the start step (email and password) and, once a challenge id has come
 * back, the code step. onDismiss also runs once the session is signed in.
 */
@Composable
fun AuthDialog(state: LivingRoomUiState, viewModel: LivingRoomViewModel, initialMode: AuthMode, onDismiss: () -> Unit) {
    // Read only on first composition: a later initialMode from the caller does not reset the mode;
    // only the toggle button changes it.
    val modeState = remember { mutableStateOf(initialMode) }
    val emailState = remember(calculation = AuthEmailState)
    val passwordState = remember(calculation = AuthPasswordState)
    val confirmPasswordState = remember(calculation = AuthConfirmPasswordState)
    val nicknameState = remember(calculation = AuthNicknameState)
    val codeState = remember(calculation = AuthCodeState)
    val localErrorState = remember(calculation = AuthLocalErrorState)
    val challengeIdState = remember(calculation = AuthDialogChallengeIdInitializer)
    val isLogin = modeState.value == AuthMode.Login
    // A blank id, as before any code was sent, means the credential step; any non-blank id
    // switches to the code step.
    val isVerify = challengeIdState.value.isNotBlank()
    // Rebuilt on every recomposition, so it carries the current isVerify value together with every
    // holder it may update.
    val submit = AuthDialogSubmit(
        state, isVerify, viewModel, onDismiss, modeState, emailState, passwordState, confirmPasswordState,
        codeState, localErrorState, challengeIdState, nicknameState,
    )

    LivingRoomDialog(t(if (isLogin) "auth_login" else "auth_register", state), t("common_close", state), onDismiss) {
        if (isVerify) {
            InputField(t("auth_verification_code", state), codeState.value, AuthDialogCodeChanged(codeState))
        } else {
            InputField(t("auth_email", state), emailState.value, AuthDialogEmailChanged(emailState))
            InputField(t("auth_password", state), passwordState.value, AuthDialogPasswordChanged(passwordState), secret = true)
            if (!isLogin) {
                InputField(
                    t("auth_password_confirm", state),
                    confirmPasswordState.value,
                    AuthDialogConfirmPasswordChanged(confirmPasswordState),
                    secret = true,
                )
                InputField(t("auth_nickname_optional", state), nicknameState.value, AuthDialogNicknameChanged(nicknameState))
            }
        }
        (localErrorState.value ?: state.errorMessage)?.let { Text(it, color = AppTheme.danger) }
        // Example: with no challenge id the label asks to send a code in either mode; with one,
        // login shows the verify-and-sign-in label and registration the verify-and-register one.
        val submitKey = when {
            !isVerify -> "auth_send_code"
            isLogin -> "auth_verify_sign_in"
            else -> "auth_verify_register"
        }
        // Disabled while state.account.isLoading is true, so this button cannot start another
        // request during that time.
        PrimaryButton(t(submitKey, state), Modifier.fillMaxWidth(), enabled = !state.account.isLoading, onClick = submit)
        if (isVerify) {
            // A new code comes with a new challenge id, which replaces the old one.
            SecondaryButton(t("auth_resend_code", state), Modifier.fillMaxWidth()) {
                if (isLogin) {
                    // Resending reuses the email and password still held from the first step; only
                    // the login path also hands over onDismiss.
                    viewModel.startLogin(emailState.value, passwordState.value, AuthDialogChallengeIdReceived(challengeIdState), onDismiss)
                } else {
                    viewModel.startRegister(emailState.value, passwordState.value, nicknameState.value, AuthDialogChallengeIdChanged(challengeIdState))
                }
            }
            TextButton(onClick = AuthDialogStartOver(challengeIdState, codeState)) { AuthDialogStartOverText(state)(this) }
        } else {
            // Switching between login and registration is offered only on the credential step.
            TextButton(onClick = AuthDialogToggleMode(modeState)) { AuthDialogToggleModeButtonText(state, modeState)(this) }
        }
        // Continuing as a guest just runs onDismiss, the same as closing the dialog.
        TextButton(onClick = onDismiss) { Text(t("auth_guest_login", state), color = AppTheme.muted) }
    }
}
