/*
 * A single shared no-argument callback that does nothing when invoked.
 */
package cn.fenririx.livingroom.android

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
