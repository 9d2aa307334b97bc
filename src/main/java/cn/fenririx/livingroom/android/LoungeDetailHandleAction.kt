/*
 * Routes an action tapped on a lounge's detail view to the matching callback. Guest sessions are
 * sent to authentication first. Continue and submit actions only fire when the application or
 * match session they need is present.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeDetailAction
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

fun LoungeDetailHandleAction(
    action: LoungeDetailAction,
    application: LoungeApplication?,
    effectiveMatchSession: LoungeMatchSession?,
    state: LivingRoomUiState,
    onStartMatch: () -> Unit,
    onContinueApplication: (LoungeApplication) -> Unit,
    onContinueMatch: (LoungeMatchSession) -> Unit,
    onSubmitMatch: (LoungeMatchSession) -> Unit,
    onRequireAuth: () -> Unit,
) {
    // This check runs before the action kind is read, so a guest only ever triggers onRequireAuth,
    // whatever the action.
    if (state.account.isGuestSession) {
        onRequireAuth()
        return
    }
    when (action.kind) {
        LoungeDetailActionKind.StartMatch -> onStartMatch()
        // A null application or session makes the action a silent no-op; StartMatch needs no extra
        // data. Any kind not listed here is ignored.
        LoungeDetailActionKind.ContinueApplication -> application?.let(onContinueApplication)
        LoungeDetailActionKind.ContinueMatch -> effectiveMatchSession?.let(onContinueMatch)
        LoungeDetailActionKind.SubmitMatch -> effectiveMatchSession?.let(onSubmitMatch)
        else -> Unit
    }
}
