/*
 * Holds an account user's identity and timestamps, with every field defaulted.
 */
package cn.fenririx.livingroom.android.data

data class AccountUser(
    val id: String = "",
    val email: String = "",
    val nickname: String? = null,
    val createdAt: String? = null,
    val lastLoginAt: String? = null
)
