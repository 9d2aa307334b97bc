/*
 * Selects between the two authentication modes: login or register.
 */
package cn.fenririx.livingroom.android

enum class AuthMode {
    Login,
    Register,
}
