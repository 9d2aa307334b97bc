/*
 * A callback that writes each BrowseRegion it receives into the held region state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class SelectRegionAction(private val region: MutableState<BrowseRegion>) : (BrowseRegion) -> Unit {
    override fun invoke(browseRegion: BrowseRegion) {
        region.value = browseRegion
    }
}
