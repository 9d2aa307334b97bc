/*
 * Handles submit in the auth dialog by validating the current field values and then making one of
 * four view-model calls, chosen by mode and the verify flag. The fields live in MutableState
 * holders that the change handlers share, so submit reads whatever was typed last.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

class AuthDialogSubmit(
  private val state: LivingRoomUiState,
  private val isVerify: Boolean,
  private val viewModel: LivingRoomViewModel,
  private val onDismiss: () -> Unit,
  private val modeState: MutableState<AuthMode>,
  private val emailState: MutableState<String>,
  private val passwordState: MutableState<String>,
  private val confirmPasswordState: MutableState<String>,
  private val codeState: MutableState<String>,
  private val localErrorState: MutableState<String?>,
  private val challengeIdState: MutableState<String>,
  private val nicknameState: MutableState<String>
) : () -> Unit {

  override fun invoke() {
    // A non-null result is stored as the local error and blocks the request below. A null result
    // clears any earlier error.
    localErrorState.value = validateAuth(
      state,
      modeState.value,
      isVerify,
      emailState.value,
      passwordState.value,
      confirmPasswordState.value,
      codeState.value
    )

    if (localErrorState.value == null) {
      when {
        // The verify cases must be checked before the plain mode case. For example, Login with
        // isVerify true goes to verifyLogin, and Register with isVerify false falls through to
        // startRegister.
        modeState.value == AuthMode.Login && isVerify -> viewModel.verifyLogin(
          challengeIdState.value,
          codeState.value,
          onDismiss
        )
        // Starting a login stores the returned challenge id so that the later verify call can send
        // it.
        modeState.value == AuthMode.Login -> viewModel.startLogin(
          emailState.value,
          passwordState.value,
          { challengeId -> challengeIdState.value = challengeId },
          onDismiss
        )
        // Register verification is given onDismiss, but startRegister below only gets the
        // challenge-id setter.
        isVerify -> viewModel.verifyRegister(
          challengeIdState.value,
          codeState.value,
          onDismiss
        )
        else -> viewModel.startRegister(
          emailState.value,
          passwordState.value,
          nicknameState.value
        ) { challengeId -> challengeIdState.value = challengeId }
      }
    }
  }
}
