/*
 * Holds one immutable snapshot of the guest or signed-in session. Its computed properties read the
 * session type, user and wallet and fall back to defaults, so callers need no null checks of their
 * own.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.AccountUser
import cn.fenririx.livingroom.android.data.SessionType
import cn.fenririx.livingroom.android.data.WalletSnapshot

data class AccountSessionState(
    val isRestoring: Boolean = true,
    val didFinishInitialRestore: Boolean = false,
    val sessionType: SessionType = SessionType.Guest,
    val user: AccountUser? = null,
    val wallet: WalletSnapshot? = null,
    val email: String? = null,
    val isLoading: Boolean = false,
) {
    val isGuestSession: Boolean
        get() = sessionType == SessionType.Guest


    /**
     * A User session whose user has not been loaded yet still counts as not authenticated.
     */
    val isAuthenticated: Boolean
        get() = sessionType == SessionType.User && user != null


    val balance: Int
        get() = wallet?.balance ?: 0


    val accountKey: String
        get() = wallet?.accountKey.orEmpty()
}
