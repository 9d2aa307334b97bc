/*
 * Lets screens drop keyboard focus: a modifier runs a given action on taps within its subtree, and
 * a remembered action clears focus through the composition's focus manager.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * Runs clearInputFocus after every tap inside this element, children's taps included.
 */
fun Modifier.clearFocusOnOutsideTap(clearInputFocus: () -> Unit): Modifier =
    pointerInput(clearInputFocus) {
        awaitEachGesture { awaitOutsideTap(clearInputFocus) }
    }

@Composable
fun rememberClearInputFocusAction(): () -> Unit {
    val focusManager = LocalFocusManager.current
    // Keyed on the focus manager, so the same lambda instance comes back and modifiers keyed on it
    // keep their gesture handling running.
    return remember(focusManager) { { focusManager.clearFocus() } }
}
