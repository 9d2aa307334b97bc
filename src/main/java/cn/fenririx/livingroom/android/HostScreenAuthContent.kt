/*
 * Inside a composition, shows a host-tab heading and a sign-in-or-register button, both texts
 * looked up through the state; pressing the button sets the shared auth mode to Login.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

class HostScreenAuthContent(
    private val state: LivingRoomUiState,
    private val authMode: MutableState<AuthMode?>,
) {
    @Composable
    operator fun invoke() {
        SectionTitle(t("tab_host", state))
        PrimaryButton(t("common_sign_in_or_register", state), onClick = { authMode.value = AuthMode.Login })
    }
}
