/*
 * Singleton zero-argument function object; calling it has no effect and returns Unit.
 */
package cn.fenririx.livingroom.android.ui

internal object SendMatchSessionMessageCallback : () -> Unit {
    override fun invoke() {}
}
