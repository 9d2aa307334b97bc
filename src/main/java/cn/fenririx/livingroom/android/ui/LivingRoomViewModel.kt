/*
 * Holds the app's screen state as one StateFlow and runs every account, browse, lounge, match,
 * message, review and report action against the server. Each public action launches a coroutine in
 * viewModelScope, usually reads the stored auth token from the preferences snapshot, calls the API
 * and folds the result into the state with an update; most failures end in handleError, which
 * clears isBusy and sets the error text. At start the state is seeded from stored preferences,
 * then restoreSession either loads the signed-in profile or falls back to a guest session. A
 * successful login or registration stores the new token before refreshAuthenticated runs, because
 * that reload reads the token back from preferences.
 */
package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.BuildConfig
import cn.fenririx.livingroom.android.data.AccountUser
import cn.fenririx.livingroom.android.data.AppLanguage
import cn.fenririx.livingroom.android.data.AuthResponsePayload
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomApiException
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeDraft
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.MatchSendAs
import cn.fenririx.livingroom.android.data.SessionType
import cn.fenririx.livingroom.android.data.WalletSnapshot
import cn.fenririx.livingroom.android.data.avatarSnapshot
import cn.fenririx.livingroom.android.data.livingRoomGson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One Gson instance is shared by the preferences store and the API client.
     */
    private val gson = livingRoomGson()
    private val preferences = LivingRoomPreferences(application.applicationContext, gson)
    internal val api = LivingRoomApi(gson, BuildConfig.LIVINGROOM_API_BASE_URL)

    /**
     * runBlocking holds the constructing thread until the stored snapshot is read, so the first
     * state already carries the saved language; the init block then fills in the rest.
     */
    private val _uiState = MutableStateFlow(
        runBlocking { preferences.snapshot() }.let { snapshot ->
            LivingRoomUiState(
                language = snapshot.language,
            )
        },
    )
    val uiState: StateFlow<LivingRoomUiState> = _uiState.asStateFlow()
    /**
     * The browse request still running, if any; refreshBrowse cancels it before starting a new
     * one.
     */
    private var browseJob: Job? = null

    /**
     * The snapshot is read again here, off the constructor, to restore the guest profile draft and
     * session type, and its token goes straight to restoreSession so it doesn't read preferences a
     * second time.
     */
    init {
        viewModelScope.launch {
            val snapshot = preferences.snapshot()
            _uiState.update {
                it.copy(
                    language = snapshot.language,
                    guestProfileDraft = snapshot.guestProfile,
                    account = it.account.copy(sessionType = snapshot.sessionType),
                )
            }
            restoreSession(snapshot.authToken)
        }
    }

    /**
     * Looks up the text in whatever language the state holds at the moment of the call.
     */
    fun localized(key: String): String = localizedUiText(key, _uiState.value.language)
    fun clearMessages() = _uiState.update { it.copy(errorMessage = null, infoMessage = null) }

    /**
     * The state changes at once; the saved language is written afterwards in its own coroutine.
     */
    fun setLanguage(language: AppLanguage) {
        _uiState.update { it.copy(language = language) }
        viewModelScope.launch { preferences.setLanguage(language) }
    }

    /**
     * The guest profile draft is persisted on every edit, unlike the host and finder profiles
     * below, which live only in memory until saveHostProfile or saveFinderProfile sends them.
     */
    fun updateGuestProfile(profile: GuestApplicationProfile) {
        _uiState.update { it.copy(guestProfileDraft = profile) }
        viewModelScope.launch { preferences.setGuestProfile(profile) }
    }

    fun updateHostProfile(profile: HostPreferenceProfile) = _uiState.update { it.copy(hostProfile = profile) }

    fun updateFinderProfile(profile: FinderPreferenceProfile) = _uiState.update { it.copy(finderProfile = profile) }

    // Falls back to a guest session when no token is stored or the token is rejected.
    fun restoreSession(token: String? = null) {
        viewModelScope.launch {
            // isRestoring is OR'd with its current value in setAccountLoading, so it stays set
            // until applyProfile or enterGuestSession replaces the whole account state.
            setAccountLoading(isLoading = false, isRestoring = true)
            val activeToken = token ?: preferences.snapshot().authToken
            if (activeToken.isNullOrBlank()) {
                enterGuestSession()
                return@launch
            }
            // refreshAuthenticated launches its own coroutine, so its failures never reach this
            // onFailure; only a failing me call sends the app back to a guest session.
            runCatching {
                val payload = api.me(activeToken)
                applyProfile(payload.sessionType, payload.user, payload.wallet)
                syncWalletSilently(force = true)
                refreshAuthenticated()
            }.onFailure {
                enterGuestSession()
            }
        }
    }

    fun startLogin(
        email: String,
        password: String,
        onChallenge: (String) -> Unit,
        onDone: () -> Unit,
    ) {
        // The callbacks run inside runCatching, so an exception they throw is shown through
        // handleError; the loading flag is cleared afterwards on both paths.
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val payload = api.loginStart(email, password)
                // No token means the server wants a verification step: the challenge id, or an
                // empty one when missing, goes to the caller, who is expected to follow with
                // verifyLogin.
                if (payload.token.isNullOrBlank()) {
                    onChallenge(payload.challengeId.orEmpty())
                } else {
                    // The start payload is repacked into the same shape verifyLogin receives, so
                    // both paths share applyAuthResponse.
                    applyAuthResponse(
                        AuthResponsePayload(
                            payload.token,
                            payload.sessionType,
                            payload.user,
                            payload.wallet,
                            payload.migratedTokens,
                        )
                    )
                    refreshAuthenticated()
                    onDone()
                }
            }.onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    fun verifyLogin(challengeId: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.loginVerify(challengeId, code)
                applyAuthResponse(response)
                refreshAuthenticated()
                onDone()
            }
                .onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    /**
     * Registration always takes two steps; the session only changes in verifyRegister.
     */
    fun startRegister(email: String, password: String, nickname: String?, onChallenge: (String) -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.registerStart(email, password, nickname)
                onChallenge(response.challengeId.orEmpty())
            }
                .onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    fun verifyRegister(challengeId: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.registerVerify(challengeId, code)
                applyAuthResponse(response)
                refreshAuthenticated()
                onDone()
            }
                .onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    /**
     * Only local state is reset here; enterGuestSession then fetches a new guest token, which
     * overwrites the cleared one.
     */
    fun logout() {
        viewModelScope.launch {
            preferences.setAuthToken(null)
            preferences.setSessionType(SessionType.Guest)
            enterGuestSession()
        }
    }

    fun refreshBrowse(latitude: Double?, longitude: Double?) {
        // A newer browse replaces one still under way, so an older answer never overwrites its list.
        browseJob?.cancel()
        browseJob = viewModelScope.launch {
            // With no stored token the browse is skipped and the current nearby list stays as it
            // was.
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching { api.fetchNearbyLounges(latitude, longitude, _uiState.value.localeIdentifier, token).lounges }
                .onSuccess { lounges ->
                    _uiState.update { state -> state.copy(nearbyLounges = lounges) }
                }
                .onFailure { error ->
                    // A server without lounge support just yields an empty list instead of an error.
                    if (error is LivingRoomApiException && error.isCompatibilityMissing) {
                        _uiState.update { state -> state.copy(nearbyLounges = emptyList()) }
                    } else if (error !is CancellationException) {
                        handleError(error)
                    }
                }
        }
    }

    // Loads the host and finder profiles, lounges, applications, matches and reviews
    // in parallel and publishes them to the UI state.
    fun refreshAuthenticated() {
        viewModelScope.launch {
            // A guest has nothing of its own to load, so the lists and profiles are reset to empty
            // defaults instead.
            if (_uiState.value.account.isGuestSession) {
                clearAuthenticatedState()
                return@launch
            }

            // With no stored token this returns before isBusy is set, so the UI never shows a
            // spinner that nothing would clear.
            val authToken = preferences.snapshot().authToken ?: return@launch
            _uiState.update { current -> current.copy(isBusy = true) }
            runCatching {
                // The six loads start at once and each is awaited only when its result is needed,
                // so the total wait is roughly that of the slowest.
                val hostProfile = async { loadHostProfile(this@LivingRoomViewModel, authToken) }
                val finderProfile = async { loadFinderProfile(this@LivingRoomViewModel, authToken) }
                val lounges = async { loadMyLounges(this@LivingRoomViewModel, authToken) }
                val applications = async { loadMyApplications(this@LivingRoomViewModel, authToken) }
                val matches = async { loadMyMatchSessions(this@LivingRoomViewModel, authToken) }
                val reviews = async { loadReviews(this@LivingRoomViewModel, authToken) }
                // The applications are awaited once and used twice: as their own list and as the
                // fallback source for match sessions.
                val applicationsPayload = applications.await().applications

                _uiState.update { current ->
                    current.copy(
                        hostProfile = hostProfile.await().profile ?: HostPreferenceProfile(),
                        finderProfile = finderProfile.await().profile ?: FinderPreferenceProfile(),
                        myLounges = lounges.await().lounges,
                        myMatchSessions = mergeMatchSessions(matches.await().sessions, applicationsPayload),
                        myApplications = applicationsPayload,
                        hostReviewApplications = reviews.await().applications,
                        isBusy = false,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update { current -> current.copy(isBusy = false) }
                handleError(error)
            }
        }
    }

    fun refreshWallet() {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching { api.wallet(token).wallet }
                .onSuccess(::updateWallet)
                .onFailure(::handleError)
        }
    }

    fun saveHostProfile() {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                // The profile sent is the in-memory one from updateHostProfile; the server's copy
                // replaces it when returned, otherwise the local one is kept.
                api.saveHostProfile(_uiState.value.hostProfile, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                _uiState.update { it.copy(hostProfile = payload.profile ?: it.hostProfile, errorMessage = null, infoMessage = localizedUiText("host_profile_saved", it.language)) }
            }.onFailure(::handleError)
        }
    }

    fun saveFinderProfile() {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                // Same flow as saveHostProfile, for the finder profile.
                api.saveFinderProfile(_uiState.value.finderProfile, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                _uiState.update { it.copy(finderProfile = payload.profile ?: it.finderProfile, errorMessage = null, infoMessage = localizedUiText("finder_profile_saved", it.language)) }
            }.onFailure(::handleError)
        }
    }

    fun requestRecommendations(latitude: Double, longitude: Double) {
        viewModelScope.launch {
            // Guest sessions cannot request recommendations
            if (_uiState.value.account.isGuestSession) {
                _uiState.update { it.copy(errorMessage = localizedUiText("login_required", it.language)) }
                return@launch
            }
            val token = preferences.snapshot().authToken ?: return@launch
            // Old recommendations are cleared before the call, so after a failure the list stays
            // empty rather than showing stale results.
            _uiState.update { it.copy(recommendations = emptyList(), isBusy = true) }
            runCatching {
                // Recommendations are matched against the guest profile draft, not the finder
                // profile.
                api.recommendLounges(latitude, longitude, _uiState.value.guestProfileDraft, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                payload.wallet?.let(::updateWallet)
                _uiState.update { it.copy(isBusy = false, recommendations = payload.recommendations, errorMessage = null) }
            }.onFailure {
                _uiState.update { state -> state.copy(isBusy = false) }
                handleError(it)
            }
        }
    }


    fun startMatchSessions(loungeIds: List<String>, onDone: () -> Unit = StartMatchSessionsCallback) {
        viewModelScope.launch {
            // The state is read once here, so the profile and avatar sent are those at the moment
            // of the call even if the UI edits them while the request runs.
            val state = _uiState.value
            if (state.account.isGuestSession) {
                _uiState.update {
                    it.copy(
                        errorMessage = localizedUiText("login_required", it.language),
                    )
                }
                return@launch
            }
            // Any validation key left on the guest profile blocks the request before the server is
            // contacted.
            if (state.guestProfileDraft.validationKeys().isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        errorMessage = localizedUiText("match_profile_required", it.language),
                    )
                }
                return@launch
            }
            // With no stored token, this returns without a message and without touching isBusy.
            val token = preferences.snapshot().authToken ?: return@launch
            _uiState.update { it.copy(isBusy = true) }
            runCatching {
                api.createMatchSessions(
                    loungeIds = loungeIds,
                    guestProfile = state.guestProfileDraft,
                    guestAvatar = state.finderProfile.avatarSnapshot(state.account.user),
                    locale = state.localeIdentifier,
                    token = token,
                )
            }.onSuccess { payload ->
                payload.wallet?.let(::updateWallet)
                // refreshAuthenticated runs in its own coroutine, so the success message and
                // onDone don't wait for the reload.
                refreshAuthenticated()
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        infoMessage = localizedUiText("match_batch_started", it.language),
                    )
                }
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false) }
                handleError(error)
            }
        }
    }

    /**
     * Has the same guest and profile checks as startMatchSessions, but sends a single lounge and
     * no avatar.
     */
    fun startApplication(loungeId: String, onDone: () -> Unit = StartApplicationCallback) {
        viewModelScope.launch {
            val state = _uiState.value
            if (state.account.isGuestSession) {
                _uiState.update {
                    it.copy(
                        errorMessage = localizedUiText("login_required", it.language),
                    )
                }
                return@launch
            }
            if (state.guestProfileDraft.validationKeys().isNotEmpty()) {
                _uiState.update {
                    it.copy(
                        errorMessage = localizedUiText("match_profile_required", it.language),
                    )
                }
                return@launch
            }
            val token = preferences.snapshot().authToken ?: return@launch
            _uiState.update { it.copy(isBusy = true) }
            runCatching {
                api.startApplication(loungeId, state.guestProfileDraft, token).application
            }.onSuccess {
                refreshAuthenticated()
                _uiState.update {
                    it.copy(
                        isBusy = false,
                        infoMessage = localizedUiText("match_submit_success", it.language),
                    )
                }
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false) }
                handleError(error)
            }
        }
    }

    fun publishLounge(draft: LoungeDraft, onDone: () -> Unit = PublishLoungeCallback) {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            _uiState.update { it.copy(isBusy = true) }
            runCatching {
                api.publishLounge(draft, token).lounge
            }.onSuccess { lounge ->
                _uiState.update {
                    // The published lounge goes to the front and any older copy with the same id
                    // is dropped, e.g. [A, B] with B republished becomes [B', A].
                    it.copy(
                        myLounges = listOf(lounge) + it.myLounges.filterNot { entry -> entry.id == lounge.id },
                        isBusy = false,
                        errorMessage = null,
                        infoMessage = localizedUiText("draft_publish_success", it.language),
                    )
                }
                onDone()
            }.onFailure { error ->
                _uiState.update { it.copy(isBusy = false) }
                handleError(error)
            }
        }
    }

    fun updateLoungeStatus(lounge: Lounge, status: String) {
        viewModelScope.launch {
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
        onDone: () -> Unit = SendApplicationMessageCallback,
    ) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            val language = _uiState.value.localeIdentifier
            // The message is sent as given, without the trimming sendMatchSessionMessage applies.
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
        onDone: () -> Unit = SendMatchSessionMessageCallback,
    ) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            // An empty message sent as the avatar falls back to a default prompt.
            val trimmedMessage =
                if (message.isBlank() && sendAs == MatchSendAs.Avatar) {
                    "继续预匹配。"
                } else {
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
                    // The reply may have changed sessions and balance, so the wallet is applied
                    // first and then all authenticated data is reloaded.
                    refreshAuthenticated()
                    onDone()
                }
                .onFailure(::handleError)
        }
    }

    /**
     * Returns silently when no token is stored; on success the lists reload and a confirmation is
     * shown.
     */
    fun submitMatchSessions(sessionIds: List<String>) {
        viewModelScope.launch {
            val authToken = preferences.snapshot().authToken ?: return@launch
            runCatching { api.submitMatchSessions(sessionIds, authToken) }
                .onSuccess {
                    refreshAuthenticated()
                    _uiState.update { state ->
                        state.copy(infoMessage = localizedUiText("match_submit_success", state.language))
                    }
                }
                .onFailure(::handleError)
        }
    }

    // Wallet sync errors are only surfaced when the sync was forced.
    private suspend fun syncWalletSilently(force: Boolean = false) {
        // The only call shown passes force = true, from restoreSession; without force a failed
        // sync leaves the state untouched.
        val token = preferences.snapshot().authToken ?: return
        runCatching { api.wallet(token).wallet }
            .onSuccess { wallet -> updateWallet(wallet) }
            .onFailure { error -> if (force) handleError(error) }
    }

    /**
     * The note is passed through unchanged whether approving or rejecting.
     */
    fun reviewApplication(application: LoungeApplication, approve: Boolean, note: String) {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.reviewApplication(
                    applicationId = application.id,
                    approve = approve,
                    note = note,
                    token = token,
                )
            }.onSuccess {
                refreshAuthenticated()
                _uiState.update { state ->
                    state.copy(infoMessage = localizedUiText("application_review_saved", state.language))
                }
            }.onFailure(::handleError)
        }
    }

    /**
     * The report fields go to the server unchanged; on success only the messages change.
     */
    fun submitReport(entityType: String, entityId: String, reasonCode: String, message: String) {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.submitReport(
                    entityType = entityType,
                    entityId = entityId,
                    reasonCode = reasonCode,
                    message = message,
                    token = token,
                )
            }.onSuccess {
                _uiState.update { state ->
                    state.copy(
                        errorMessage = null,
                        infoMessage = localizedUiText("report_submitted", state.language),
                    )
                }
            }.onFailure(::handleError)
        }
    }

    private suspend fun enterGuestSession() {
        runCatching {
            // The installation id is created on first use and reused afterwards, so the same
            // device keeps asking for a guest session under the same id.
            val installationId = preferences.ensureInstallationId()
            // The server sees the installation id with the package name prefixed, e.g.
            // "cn.fenririx.livingroom.android:abc".
            api.guest(deviceId = "cn.fenririx.livingroom.android:$installationId")
        }.onSuccess { payload ->
            preferences.setAuthToken(payload.token)
            preferences.setSessionType(SessionType.Guest)
            // The whole account state is replaced, which drops any user, email and loading flags,
            // and marks the initial restore as finished.
            _uiState.update { state ->
                state.copy(
                    account = AccountSessionState(
                        isLoading = false,
                        isRestoring = false,
                        didFinishInitialRestore = true,
                        sessionType = SessionType.Guest,
                        wallet = payload.wallet,
                    ),
                    errorMessage = null,
                )
            }
            clearAuthenticatedState()
        }.onFailure { error ->
            _uiState.update { state ->
                state.copy(
                    account = AccountSessionState(
                        isLoading = false,
                        isRestoring = false,
                        didFinishInitialRestore = true,
                    ),
                    errorMessage = error.localizedMessage,
                )
            }
        }
    }

    private suspend fun applyAuthResponse(response: AuthResponsePayload) {
        preferences.setAuthToken(response.token)
        // The server's session type wins; when it gives none, the fallback is User if a user came
        // back and Guest otherwise.
        val sessionType = SessionType.from(response.sessionType, if (response.user != null) SessionType.User else SessionType.Guest)
        preferences.setSessionType(sessionType)
        _uiState.update {
            it.copy(
                account = AccountSessionState(
                    isRestoring = false,
                    sessionType = sessionType,
                    user = response.user,
                    wallet = response.wallet ?: it.account.wallet,
                    email = response.user?.email
                ),
                errorMessage = null
            )
        }
        // Without a wallet in the auth response, fetch it from bootstrap; failures are ignored.
        if (response.wallet == null) {
            runCatching { api.bootstrap(response.token).wallet }.onSuccess(::updateWallet)
        }
    }

    /**
     * Unlike applyAuthResponse, the wallet is set as given even when null; restoreSession follows
     * with a wallet sync.
     */
    private fun applyProfile(sessionType: String?, user: AccountUser?, wallet: WalletSnapshot?) {
        val resolvedSessionType = SessionType.from(sessionType, if (user != null) SessionType.User else SessionType.Guest)
        _uiState.update {
            it.copy(
                account = AccountSessionState(
                    isRestoring = false,
                    sessionType = resolvedSessionType,
                    user = user,
                    wallet = wallet,
                    email = user?.email
                )
            )
        }
        // Persisting the session type is not awaited, so the state is already updated when this
        // returns.
        viewModelScope.launch { preferences.setSessionType(resolvedSessionType) }
    }

    private fun updateWallet(wallet: WalletSnapshot) {
        _uiState.update { current ->
            current.copy(
                account = current.account.copy(
                    wallet = wallet
                )
            )
        }
    }

    /**
     * Called with no arguments it marks loading; with isLoading = false it clears loading but can
     * only set isRestoring, never clear it.
     */
    private fun setAccountLoading(isLoading: Boolean = true, isRestoring: Boolean = false) {
        _uiState.update { current ->
            current.copy(
                account = current.account.copy(
                    isRestoring = isRestoring || current.account.isRestoring,
                    isLoading = isLoading
                )
            )
        }
    }

    /**
     * Nearby lounges and recommendations are not part of this reset.
     */
    private fun clearAuthenticatedState() {
        _uiState.update {
            it.copy(
                myLounges = emptyList(),
                myApplications = emptyList(),
                hostReviewApplications = emptyList(),
                myMatchSessions = emptyList(),
                hostProfile = HostPreferenceProfile(),
                finderProfile = FinderPreferenceProfile()
            )
        }
    }

    /**
     * Server sessions win over legacy applications with the same id; e.g. sessions [s1] and
     * applications mapping to s1 and s2 give the server's s1 plus a converted s2, then sorted by
     * the comparator.
     */
    private fun mergeMatchSessions(sessions: List<LoungeMatchSession>, legacy: List<LoungeApplication>): List<LoungeMatchSession> {
        val merged = linkedMapOf<String, LoungeMatchSession>()
        sessions.forEach { merged[it.id] = it }
        // Legacy applications only fill in sessions that are not already present.
        legacy.forEach { application ->
            val fallback = LoungeMatchSession.fromLegacyApplication(application)
            if (!merged.containsKey(fallback.id)) {
                merged[fallback.id] = fallback
            }
        }
        return merged.values.sortedWith(MergeMatchSessionsComparator())
    }

    private fun handleError(error: Throwable) {
        // The elvis applies only to the else branch: an API exception uses its message as it is,
        // while other errors use localizedMessage, or a fixed fallback text when that is null.
        val message = if (error is LivingRoomApiException) error.message else error.localizedMessage ?: "网络请求失败"
        // isBusy is cleared on every error, so callers that set it don't have to clear it again.
        _uiState.update { current ->
            current.copy(isBusy = false, errorMessage = message)
        }
    }
}
