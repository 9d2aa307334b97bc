/*
 * Single-application response, defaulting to a default-constructed LoungeApplication.
 */
package cn.fenririx.livingroom.android.data

data class ApplicationResponsePayload(
    val application: LoungeApplication = LoungeApplication()
)
