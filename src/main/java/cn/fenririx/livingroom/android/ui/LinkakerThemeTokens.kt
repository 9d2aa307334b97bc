/*
 * Defines the dark theme palette as packed ARGB integers that can be used as compile-time
 * constants.
 */
package cn.fenririx.livingroom.android.ui

// ARGB colour values
object LinkakerThemeTokens {
    /**
     * Each literal is too large for Int and so is a Long; toInt keeps the low 32 bits, which makes
     * every colour with 0xFF alpha negative.
     */
    const val primary = 0xFFEEF0F2.toInt()
    const val primaryMuted = 0xFFB3B9BE.toInt()
    const val secondary = 0xFFF8F8F9.toInt()
    const val accent = 0xFFC7CCD1.toInt()

    const val background = 0xFF050506.toInt()
    const val backgroundElevated = 0xFF0E0F10.toInt()

    const val onPrimary = 0xFF080809.toInt()
    const val muted = 0xFF969CA1.toInt()

    const val success = 0xFF70C29C.toInt()
    const val warning = 0xFFDEB36E.toInt()
    const val danger = 0xFFEC6B66.toInt()
}
