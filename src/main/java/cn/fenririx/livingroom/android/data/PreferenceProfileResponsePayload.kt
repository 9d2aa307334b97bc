/*
 * Wraps an optional profile of any type with an optional locale string.
 */
package cn.fenririx.livingroom.android.data

data class PreferenceProfileResponsePayload<T>(
    val profile: T? = null,
    val locale: String? = null,
)
