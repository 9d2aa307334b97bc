/*
 * Wraps either an application or a match session as one entry type, each carrying a string sort
 * key.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeMatchSession

sealed class ProgressEntry(val sortValue: String) {
    /**
     * The sort key uses updatedAt, else createdAt, when updatedAt is null.
     */
    data class Application(val application: LoungeApplication) : ProgressEntry(application.updatedAt ?: application.createdAt ?: "")
    data class Match(val session: LoungeMatchSession) : ProgressEntry(session.sortValue)
}
