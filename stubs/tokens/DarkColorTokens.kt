// Stand-in for Material3's dark colour tokens: plain dark-theme roles that keep text readable.
package tokens

import graphics.ColorMath

/**
 * Holds dark-theme colour roles as fixed packed values; unlike Material3's dark tokens, it has no
 * primary, background, surface or surfaceTint entries, so only the roles listed here exist.
 */
object DarkColorTokens {
    @JvmField val onPrimary = ColorMath.fromArgb(0xFF00344FL)
    @JvmField val primaryContainer = ColorMath.fromArgb(0xFF004B70L)
    @JvmField val onPrimaryContainer = ColorMath.fromArgb(0xFFCBE6FFL)
    @JvmField val inversePrimary = ColorMath.fromArgb(0xFF137CC1L)
    @JvmField val secondary = ColorMath.fromArgb(0xFFB8C8D9L)
    @JvmField val onSecondary = ColorMath.fromArgb(0xFF22323FL)
    @JvmField val secondaryContainer = ColorMath.fromArgb(0xFF394956L)
    @JvmField val onSecondaryContainer = ColorMath.fromArgb(0xFFD4E4F6L)
    @JvmField val tertiary = ColorMath.fromArgb(0xFFD0BFE7L)
    @JvmField val onTertiary = ColorMath.fromArgb(0xFF362B4AL)
    @JvmField val tertiaryContainer = ColorMath.fromArgb(0xFF4D4162L)
    @JvmField val onTertiaryContainer = ColorMath.fromArgb(0xFFECDCFFL)
    @JvmField val onBackground = ColorMath.fromArgb(0xFFE3E3E6L)
    @JvmField val onSurface = ColorMath.fromArgb(0xFFE3E3E6L)
    @JvmField val surfaceVariant = ColorMath.fromArgb(0xFF41474DL)
    @JvmField val onSurfaceVariant = ColorMath.fromArgb(0xFFC1C7CEL)
    @JvmField val inverseSurface = ColorMath.fromArgb(0xFFE3E3E6L)
    @JvmField val inverseOnSurface = ColorMath.fromArgb(0xFF2F3033L)
    @JvmField val error = ColorMath.fromArgb(0xFFFFB4ABL)
    @JvmField val onError = ColorMath.fromArgb(0xFF690005L)
    @JvmField val errorContainer = ColorMath.fromArgb(0xFF93000AL)
    @JvmField val onErrorContainer = ColorMath.fromArgb(0xFFFFDAD6L)
    @JvmField val outline = ColorMath.fromArgb(0xFF8B9198L)
    @JvmField val outlineVariant = ColorMath.fromArgb(0xFF41474DL)
    @JvmField val scrim = ColorMath.fromArgb(0xFF000000L)
    @JvmField val surfaceBright = ColorMath.fromArgb(0xFF38393CL)
    @JvmField val surfaceContainer = ColorMath.fromArgb(0xFF1E1F21L)
    @JvmField val surfaceContainerHigh = ColorMath.fromArgb(0xFF292A2CL)
    @JvmField val surfaceContainerHighest = ColorMath.fromArgb(0xFF343537L)
    @JvmField val surfaceContainerLow = ColorMath.fromArgb(0xFF1A1B1DL)
    @JvmField val surfaceContainerLowest = ColorMath.fromArgb(0xFF0D0E10L)
    @JvmField val surfaceDim = ColorMath.fromArgb(0xFF121316L)
}
