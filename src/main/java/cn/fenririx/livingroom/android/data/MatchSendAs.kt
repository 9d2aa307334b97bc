/*
 * Pairs each sending identity with its lowercase string in rawValue.
 */
package cn.fenririx.livingroom.android.data

enum class MatchSendAs(val rawValue: String) {
    User("user"),
    Avatar("avatar")
}
