/*
 * Factory returning a new observable tab state, starting at MainTab.Discover on each call.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

val SelectedTabStateInitializer: () -> MutableState<MainTab> = { mutableStateOf(MainTab.Discover) }
