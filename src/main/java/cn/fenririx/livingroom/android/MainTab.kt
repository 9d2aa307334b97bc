/*
 * Lists the main tabs, each pairing a string key with a filled Material icon.
 */
package cn.fenririx.livingroom.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each tab's ordinal and its place in entries, so reordering the constants
 * changes both.
 */
enum class MainTab(val key: String, val icon: ImageVector) {
    Discover("tab_discover", Icons.Filled.Explore),
    Host("tab_host", Icons.Filled.Home),
    Progress("tab_progress", Icons.Filled.Refresh),
    Mine("tab_mine", Icons.Filled.Person),
}
