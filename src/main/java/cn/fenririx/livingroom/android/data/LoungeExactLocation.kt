/*
 * A coordinate pair with an address, defaulting to zeros and empty text.
 */
package cn.fenririx.livingroom.android.data

data class LoungeExactLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val address: String = "",
)
