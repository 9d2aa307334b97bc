/*
 * A callback bound to one lounge that, when invoked, stores it in selectedLounge, replacing any
 * earlier selection.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import cn.fenririx.livingroom.android.data.Lounge

class SelectLoungeAction(
    private val lounge: Lounge,
    private val selectedLounge: MutableState<Lounge?>
) : () -> Unit {
    override fun invoke() {
        selectedLounge.value = lounge
    }
}
