package cn.fenririx.livingroom.android

/**
 * Stateless singleton callback; every invocation does nothing and returns Unit.
 */
private object NoOpAction2 : () -> Unit {
    override fun invoke() = Unit
}
