/*
 * The four action kinds a lounge detail action can carry.
 */
package cn.fenririx.livingroom.android.data

enum class LoungeDetailActionKind {
    StartMatch,
    ContinueApplication,
    ContinueMatch,
    SubmitMatch,
}
