/*
 * HTTP error from the API. Being an IOException, it is caught by generic I/O handlers too, and a
 * 404 sets isCompatibilityMissing.
 */
package cn.fenririx.livingroom.android.data

import java.io.IOException

class LivingRoomApiException(
    val statusCode: Int,
    override val message: String,
) : IOException(message) {
    val isCompatibilityMissing: Boolean
        get() = statusCode == 404
}
