/*
 * Small helpers that read or replace the text held in a MutableState<String>, for the chat input
 * and for each composer field. Every setter only assigns the new value, so whatever reads that
 * state recomposes with it; none of them trims or validates the text.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

fun getChatInput(input: MutableState<String>): String = input.value

fun setChatInput(input: MutableState<String>, value: String) {
    input.value = value
}

/**
 * The composer setters are identical apart from their names; a name only tells call sites which
 * field they write.
 */
fun setComposerTitle(field: MutableState<String>, value: String) { field.value = value }
fun setComposerStartsAt(field: MutableState<String>, value: String) { field.value = value }
fun setComposerDuration(field: MutableState<String>, value: String) { field.value = value }
fun setComposerPublicDescription(field: MutableState<String>, value: String) { field.value = value }
fun setComposerMaxGuests(field: MutableState<String>, value: String) { field.value = value }
fun setComposerTags(field: MutableState<String>, value: String) { field.value = value }
fun setComposerExactAddress(field: MutableState<String>, value: String) { field.value = value }
fun setComposerLatitude(field: MutableState<String>, value: String) { field.value = value }
fun setComposerLongitude(field: MutableState<String>, value: String) { field.value = value }
fun setComposerHardRequirements(field: MutableState<String>, value: String) { field.value = value }
fun setComposerVibe(field: MutableState<String>, value: String) { field.value = value }
fun setComposerProhibited(field: MutableState<String>, value: String) { field.value = value }
fun setComposerAdvanced(field: MutableState<String>, value: String) { field.value = value }
