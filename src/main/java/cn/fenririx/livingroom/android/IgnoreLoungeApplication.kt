/*
 * A do-nothing callback that accepts a lounge application and ignores it.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.LoungeApplication

object IgnoreLoungeApplication : (LoungeApplication) -> Unit {
    override fun invoke(application: LoungeApplication) = Unit
}
