package cn.fenririx.livingroom.android

import androidx.compose.material3.darkColorScheme

/**
 * Material colours taken from AppTheme, so stock Material components match the app's own pieces.
 */
val LivingRoomColorScheme = darkColorScheme(
    primary = AppTheme.primary,
    onPrimary = AppTheme.onPrimary,
    secondary = AppTheme.secondary,
    onSecondary = AppTheme.onPrimary,
    tertiary = AppTheme.accent,
    background = AppTheme.background,
    onBackground = AppTheme.secondary,
    surface = AppTheme.backgroundElevated,
    onSurface = AppTheme.secondary,
    surfaceVariant = AppTheme.backgroundElevated,
    onSurfaceVariant = AppTheme.muted,
    outline = AppTheme.muted,
    error = AppTheme.danger,
)
