package cn.fenririx.livingroom.android

/**
 * Stateless singleton callback; every invocation does nothing and returns Unit.
 */
object NoOpAction3 : () -> Unit {
    override fun invoke() = Unit
}
