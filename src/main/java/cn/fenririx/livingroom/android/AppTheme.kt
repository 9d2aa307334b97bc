/*
 * A fixed palette of Compose colors and one gradient brush, held as read-only properties on a
 * singleton object.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object AppTheme {
    /**
     * Each hex literal carries alpha in its top byte, so the leading FF makes these colors fully
     * opaque.
     */
    val background = Color(0xFF050506)
    val backgroundElevated = Color(0xFF0E0F10)
    val primary = Color(0xFFEEF0F2)
    val onPrimary = Color(0xFF080809)
    val primaryMuted = Color(0xFFB3B9BE)
    val secondary = Color(0xFFF8F8F9)
    val muted = Color(0xFF969CA1)
    val accent = Color(0xFFC7CCD1)
    val danger = Color(0xFFEC6B66)
    val success = Color(0xFF70C29C)
    val warning = Color(0xFFDEB36E)
    /**
     * These are white or black at low alpha, so how they look depends on what is drawn beneath
     * them.
     */
    val cardBackground = Color.White.copy(alpha = 0.045f)
    val cardBorder = Color.White.copy(alpha = 0.105f)
    val divider = Color.White.copy(alpha = 0.085f)
    val surfaceRaised = Color.White.copy(alpha = 0.07f)
    val surfaceSoft = Color.White.copy(alpha = 0.038f)
    val surfaceInset = Color.Black.copy(alpha = 0.28f)
    val tagBackground = Color.White.copy(alpha = 0.05f)
    val shadow = Color.Black.copy(alpha = 0.18f)
    /**
     * Fades vertically from pure white at the top into primaryMuted at the bottom.
     */
    val primaryBrush = Brush.verticalGradient(colors = listOf(Color.White, primaryMuted))
}
