/*
 * Report reply holding an untyped string-keyed map, null when not given.
 */
package cn.fenririx.livingroom.android.data

data class ReportResponsePayload(
    val report: Map<String, Any>? = null,
)
