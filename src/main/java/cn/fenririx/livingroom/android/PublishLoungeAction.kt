/*
 * Asks the view model to set the given lounge's status to "published"; nothing else happens here.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

fun PublishLoungeAction(lounge: Lounge, viewModel: LivingRoomViewModel) {
    viewModel.updateLoungeStatus(lounge, "published")
}
