package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.BuildConfig
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.LoungeDraft
import cn.fenririx.livingroom.android.data.avatarSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LivingRoomViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val preferences = LivingRoomPreferences(application)
    private val api = LivingRoomApi(BuildConfig.LIVINGROOM_API_BASE_URL)
    /**
     * The stored language is read synchronously so the very first state already carries the right
     * locale. This blocks the constructing thread until preferences load.
     */
    private val _uiState = MutableStateFlow(
        runBlocking { preferences.snapshot() }.let { snapshot ->
            LivingRoomUiState(
                localeIdentifier = resolveLocaleIdentifier(snapshot.languageId),
                language = snapshot.languageId,
            )
        },
    )

    fun startMatchSessions(loungeIds: List<String>, onDone: () -> Unit) {
        viewModelScope.launch {
            // The state is captured once, so the draft and avatar sent are those at launch time;
            // edits made while the request runs are not included.
            val state = _uiState.value
            // The guest check runs before profile validation, so a guest with an incomplete
            // profile sees only login_required.
            if (state.account.isGuestSession) {
                _uiState.update {
                    it.copy(
                        message = localizedUiText("login_required", it.language),
                    )
                }
                return@launch
            }
            if (state.guestProfileDraft.validationKeys().isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        message = localizedUiText("match_profile_required", it.language),
                    )
                }
                return@launch
            }
            // With no stored token, this returns without a message and without touching isLoading.
            val token = preferences.snapshot().authToken ?: return@launch
            // Loading is set only after every check passes; both the success and failure branches
            // clear it.
            _uiState.update { it.copy(isLoading = true) }
            runCatching {
                api.createMatchSessions(
                    loungeIds = loungeIds,
                    profile = state.guestProfileDraft,
                    avatar = avatarSnapshot(state.finderProfile, state.account.user),
                    language = state.localeIdentifier,
                    authToken = token,
                )
            }.onSuccess { payload ->
                payload.wallet?.let(::updateWallet)
                // Any wallet in the response is applied before the refresh.
                refreshAuthenticated()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        notice = localizedUiText("match_batch_started", it.language),
                    )
                }
                // onDone is called only on success; on failure, handleError takes over and the
                // callback is skipped.
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false) }
                handleError(error)
            }
        }
    }

    fun startApplication(loungeId: String, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            val state = _uiState.value
            if (state.account.isGuestSession) {
                _uiState.update {
                    it.copy(
                        message = localizedUiText("login_required", it.language),
                    )
                }
                return@launch
            }
            if (state.guestProfileDraft.validationKeys().isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        message = localizedUiText("match_profile_required", it.language),
                    )
                }
                return@launch
            }
            // Same silent return as in startMatchSessions when no token is stored.
            val token = preferences.snapshot().authToken ?: return@launch
            _uiState.update { it.copy(isLoading = true) }
            runCatching {
                api.startApplication(loungeId, state.guestProfileDraft, token).application
            }.onSuccess {
                refreshAuthenticated()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        notice = localizedUiText("match_submit_success", it.language),
                    )
                }
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false) }
                handleError(error)
            }
        }
    }

    fun publishLounge(draft: LoungeDraft, onDone: () -> Unit = {}) {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            _uiState.update { it.copy(isLoading = true) }
            runCatching {
                api.publishLounge(draft, token).lounge
            }.onSuccess { lounge ->
                _uiState.update {
                    // Puts the published lounge first and drops any earlier entry with the same
                    // id, so a republish never duplicates. For example, [A, B, C] after publishing
                    // B becomes [B, A, C].
                    it.copy(
                        myLounges = listOf(lounge) + it.myLounges.filterNot { entry -> entry.id == lounge.id },
                        isLoading = false,
                        message = null,
                        notice = localizedUiText("draft_publish_success", it.language),
                    )
                }
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false) }
                handleError(error)
            }
        }
    }

}
