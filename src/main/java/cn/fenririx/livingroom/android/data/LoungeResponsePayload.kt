/*
 * Wraps a single Lounge, which defaults to an empty Lounge().
 */
package cn.fenririx.livingroom.android.data

data class LoungeResponsePayload(val lounge: Lounge = Lounge())
