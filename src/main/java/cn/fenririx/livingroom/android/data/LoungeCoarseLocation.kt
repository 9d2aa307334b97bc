/*
 * Approximate lounge position: coordinates, a cell id and a display radius in meters.
 */
package cn.fenririx.livingroom.android.data

data class LoungeCoarseLocation(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val cellId: String = "",
    val displayRadiusMeters: Int = 0,
)
