/*
 * A do-nothing callback that accepts a match session and discards it.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.LoungeMatchSession

object IgnoreMatchSession : (LoungeMatchSession) -> Unit {
    override fun invoke(session: LoungeMatchSession) = Unit
}
