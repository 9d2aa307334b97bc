/*
 * Wraps a no-argument callback so that calling this object just runs it.
 */
package cn.fenririx.livingroom.android

class ApplicationRowOpenAction(
  private val onOpen: () -> Unit
) : () -> Unit {

  override fun invoke() {
    onOpen()
  }
}
