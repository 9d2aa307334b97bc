package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.MatchSendAs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = LivingRoomPreferences(application)
    private val api = LivingRoomApi()
    private val _uiState = MutableStateFlow(LivingRoomUiState())

    fun updateLoungeStatus(lounge: Lounge, status: String) {
        viewModelScope.launch {
            // Without a stored auth token this returns silently, with no error shown and no state
            // change.
            val authToken = preferences.snapshot().authToken ?: return@launch
            runCatching { api.updateLoungeStatus(lounge.id, status, authToken).lounge }
                .onSuccess { updated ->
                    _uiState.update { state ->
                        state.copy(
                            myLounges = state.myLounges.map { if (it.id == updated.id) updated else it },
                        )
                    }
                }
                .onFailure(::handleError)
        }
    }

    fun sendApplicationMessage(
        application: LoungeApplication,
        message: String,
        onDone: () -> Unit = {},
    ) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            val language = _uiState.value.localeIdentifier
            runCatching { api.sendApplicationMessage(application.id, message, language, authToken) }
                .onSuccess { payload ->
                    payload.wallet?.let(::updateWallet)
                    refreshAuthenticated()
                    onDone()
                }
                .onFailure(::handleError)
        }
    }

    fun sendMatchSessionMessage(
        session: LoungeMatchSession,
        message: String,
        sendAs: MatchSendAs,
        onDone: () -> Unit = {},
    ) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            // An empty message sent as the avatar falls back to a default prompt.
            val trimmedMessage =
                if (message.isBlank() && sendAs == MatchSendAs.Avatar) {
                    "继续预匹配。"
                } else {
                    // A blank message sent other than as the avatar trims to an empty string and
                    // is still sent.
                    message.trim()
                }
            val language = _uiState.value.localeIdentifier
            runCatching {
                api.sendMatchSessionMessage(
                    session,
                    trimmedMessage,
                    sendAs,
                    language,
                    authToken,
                )
            }
                .onSuccess { payload ->
                    payload.wallet?.let(::updateWallet)
                    // The wallet from the payload is applied before the full refresh. onDone runs
                    // only on success, so callers keep their input when sending fails.
                    refreshAuthenticated()
                    onDone()
                }
                .onFailure(::handleError)
        }
    }

    /**
     * An empty id list is still sent to the API.
     */
    fun submitMatchSessions(sessionIds: List<String>) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            runCatching { api.submitMatchSessions(sessionIds, authToken) }
                .onSuccess {
                    refreshAuthenticated()
                    _uiState.update { state ->
                        state.copy(successMessage = localizedUiText("match_submit_success", state.language))
                    }
                }
                .onFailure(::handleError)
        }
    }

}
