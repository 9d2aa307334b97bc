/*
 * Stores the app's auth token, session type, language, installation id and guest profile in a
 * preferences DataStore reached through context.livingRoomPreferences. All reads go through
 * snapshotFlow, which turns the raw preferences into one PreferencesSnapshot, and snapshot() and
 * ensureInstallationId take its first value. Each setter runs its own edit, so fields are written
 * independently. The guest profile is saved as Gson JSON and decoded back on every read.
 */
package cn.fenririx.livingroom.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class LivingRoomPreferences(
    private val context: Context,
    private val gson: Gson,
) {
    /**
     * These key names are the identifiers on disk, so renaming one leaves values saved under the
     * old name unread.
     */
    private object Keys {
        val authToken = stringPreferencesKey("auth_token")
        val sessionType = stringPreferencesKey("session_type")
        val language = stringPreferencesKey("language")
        val installationId = stringPreferencesKey("installation_id")
        val guestProfile = stringPreferencesKey("guest_profile_json")
    }

    /**
     * A read failure is replaced by one empty Preferences, so collectors get a snapshot of all
     * defaults instead of an exception.
     */
    val snapshotFlow: Flow<PreferencesSnapshot> = context.livingRoomPreferences.data
        .catch { emit(emptyPreferences()) }
        .map(::decodeSnapshot)

    suspend fun snapshot(): PreferencesSnapshot {
        return snapshotFlow.first()
    }

    suspend fun setAuthToken(token: String?) {
        context.livingRoomPreferences.edit {
            // A null or blank token deletes the key, so decodeSnapshot then reports a null
            // authToken rather than an empty string.
            if (token.isNullOrBlank()) {
                it.remove(Keys.authToken)
            } else {
                it[Keys.authToken] = token
            }
        }
    }

    suspend fun setSessionType(sessionType: SessionType) {
        context.livingRoomPreferences.edit {
            it[Keys.sessionType] = sessionType.rawValue
        }
    }

    suspend fun setLanguage(language: AppLanguage) {
        context.livingRoomPreferences.edit {
            it[Keys.language] = language.rawValue
        }
    }

    suspend fun setGuestProfile(profile: GuestApplicationProfile) {
        context.livingRoomPreferences.edit {
            it[Keys.guestProfile] = gson.toJson(profile)
        }
    }

    suspend fun ensureInstallationId(): String {
        // An id that is already stored is returned here without opening an edit.
        val current = snapshot().installationId
        if (current.isNotBlank()) {
            return current
        }

        val generated = UUID.randomUUID().toString().lowercase(Locale.US)
        var id = generated
        context.livingRoomPreferences.edit {
            // Checked again inside the edit, so concurrent first calls all keep the one stored id.
            val stored = it[Keys.installationId].orEmpty()
            if (stored.isNotBlank()) id = stored else it[Keys.installationId] = generated
        }
        return id
    }

    private fun decodeSnapshot(prefs: Preferences): PreferencesSnapshot {
        return PreferencesSnapshot(
            authToken = prefs[Keys.authToken],
            sessionType = SessionType.from(prefs[Keys.sessionType]),
            language = AppLanguage.fromRaw(prefs[Keys.language]),
            installationId = prefs[Keys.installationId].orEmpty(),
            guestProfile = decodeGuestProfile(prefs[Keys.guestProfile]),
        )
    }

    /**
     * A missing, blank or unparseable JSON string falls back to a default GuestApplicationProfile,
     * so a corrupt stored profile does not make the whole snapshot throw.
     */
    private fun decodeGuestProfile(raw: String?): GuestApplicationProfile {
        if (raw.isNullOrBlank()) {
            return GuestApplicationProfile()
        }
        return runCatching {
            gson.fromJson(raw, GuestApplicationProfile::class.java)
        }.getOrDefault(GuestApplicationProfile())
    }
}
