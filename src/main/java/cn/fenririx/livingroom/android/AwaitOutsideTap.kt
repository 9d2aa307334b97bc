package cn.fenririx.livingroom.android

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Waits for a press, then for every pointer to be released, and clears the input focus
suspend fun AwaitPointerEventScope.awaitOutsideTap(clearInputFocus: () -> Unit) {
    // Initial pass with requireUnconsumed=false counts presses that children consume.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    var event = awaitPointerEvent(pass = PointerEventPass.Initial)
    while (event.changes.any { it.pressed }) {
        event = awaitPointerEvent(pass = PointerEventPass.Initial)
    }
    // Runs only after the last pointer lifts.
    clearInputFocus()
}
