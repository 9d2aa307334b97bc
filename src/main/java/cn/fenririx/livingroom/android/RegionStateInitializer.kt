/*
 * Factory returning a new observable region state, starting at BrowseRegion.China on each call.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

val RegionStateInitializer: () -> MutableState<BrowseRegion> = { mutableStateOf(BrowseRegion.China) }
