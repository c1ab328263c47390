// Stand-in for Material3's ColorScheme, lightColorScheme, Typography, MaterialTheme and ButtonColors.
package material

import composable.ComposableLambda
import graphics.ColorMath
import graphics.GraphicsColors
import node.UiNode
import runtime.Local
import runtime.UiComposer
import textstyle.TextStyleData
import ui.BackgroundElement
import ui.FillWidthElement
import unit.TextUnits

class ThemeColors(
    val primary: Long, val onPrimary: Long, val primaryContainer: Long, val onPrimaryContainer: Long,
    val inversePrimary: Long, val secondary: Long, val onSecondary: Long, val secondaryContainer: Long,
    val onSecondaryContainer: Long, val tertiary: Long, val onTertiary: Long, val tertiaryContainer: Long,
    val onTertiaryContainer: Long, val background: Long, val onBackground: Long, val surface: Long,
    val onSurface: Long, val surfaceVariant: Long, val onSurfaceVariant: Long, val surfaceTint: Long,
    val inverseSurface: Long, val inverseOnSurface: Long, val error: Long, val onError: Long,
    val errorContainer: Long, val onErrorContainer: Long, val outline: Long, val outlineVariant: Long,
    val scrim: Long, val surfaceBright: Long, val surfaceContainer: Long, val surfaceContainerHigh: Long,
    val surfaceContainerHighest: Long, val surfaceContainerLow: Long, val surfaceContainerLowest: Long,
    val surfaceDim: Long,
)

object ColorSchemeLocal {
    // Light roles in ThemeColors order; surfaceTint (index 19) follows primary.
    private val LIGHT = longArrayOf(
        0xFF137CC1, 0xFFFFFFFF, 0xFFCBE6FF, 0xFF001E30, 0xFF5BB4E6, 0xFF50606F, 0xFFFFFFFF, 0xFFD4E4F6,
        0xFF0D1D29, 0xFF66587B, 0xFFFFFFFF, 0xFFECDCFF, 0xFF211634, 0xFFF2F3F4, 0xFF1A1C1E, 0xFFFFFFFF,
        0xFF1A1C1E, 0xFFDDE3EA, 0xFF41474D, 0, 0xFF2F3033, 0xFFF1F0F4, 0xFFBA1A1A, 0xFFFFFFFF,
        0xFFFFDAD6, 0xFF410002, 0xFF71787E, 0xFFC1C7CE, 0xFF000000, 0xFFF9F9FC, 0xFFEEEEF0, 0xFFE8E8EA,
        0xFFE2E2E5, 0xFFF3F3F6, 0xFFFFFFFF, 0xFFDADADC,
    )

    @JvmField
    val LOCAL = Local("LocalColorScheme") { lightColors(0L, 0L, 0L, -1) }

    /** lightColorScheme: a clear mask bit (0 primary, 13 background, 15 surface) means that argument is given. */
    fun lightColors(primary: Long, background: Long, surface: Long, mask: Int): ThemeColors {
        // Only primary, background and surface can be overridden and every other role keeps its
        // fixed value, whereas Material3's lightColorScheme accepts an override for each role.
        val c = LIGHT.map { ColorMath.fromArgb(it) }.toMutableList()
        if (mask and 1 == 0) c[0] = primary
        if (mask and (1 shl 13) == 0) c[13] = background
        if (mask and (1 shl 15) == 0) c[15] = surface
        c[19] = c[0]
        return ThemeColors(
            c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15],
            c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23], c[24], c[25], c[26], c[27], c[28], c[29],
            c[30], c[31], c[32], c[33], c[34], c[35],
        )
    }
}

/** Typography with the screen's own names. */
class TypeScale(
    val headline: TextStyleData = style(22f, 28f),
    val body: TextStyleData = style(16f, 24f),
    val caption: TextStyleData = style(12f, 16f),
    val smallBody: TextStyleData = style(13f, 18f),
    val detail: TextStyleData = style(14f, 20f),
)

private fun style(size: Float, lineHeight: Float) =
    TextStyleData(fontSize = TextUnits.sp(size), lineHeight = TextUnits.sp(lineHeight))

object TypographyLocal {
    @JvmField
    val LOCAL = Local("LocalTypography") { TypeScale() }
}

/** LocalContentColor: the colour text and icons take when none is given. */
internal val contentColorLocal = Local("LocalContentColor") { GraphicsColors.UNSPECIFIED }

internal fun withContentColor(composer: UiComposer, color: Long, content: () -> Unit) {
    composer.startProviders(mapOf(contentColorLocal to color))
    content()
    composer.endProviders()
}

object ThemeProvider {
    /** Provides the colours and type scale, and lays the content on the theme's background. */
    fun provide(
        colors: ThemeColors,
        shapes: Any?,
        typography: TypeScale?,
        content: ComposableLambda,
        composer: UiComposer,
        changed: Int,
    ) {
        val type = typography ?: composer.consume(TypographyLocal.LOCAL) as TypeScale
        composer.startProviders(mapOf(ColorSchemeLocal.LOCAL to colors, TypographyLocal.LOCAL to type))
        // Unlike Material3's MaterialTheme, which only provides values, this also emits a
        // full-width node painted with the background and sets the content colour to onBackground
        // for everything inside; shapes are ignored.
        val surface = UiNode(UiNode.Kind.GROUP)
        surface.modifier = FillWidthElement.then(BackgroundElement(colors.background, ColorMath.RECTANGLE))
        composer.emit(surface) {
            withContentColor(composer, colors.onBackground) { content(composer, (changed shr 9) and 0xe) }
        }
        composer.endProviders()
    }
}

class ButtonColors(
    val containerColor: Long,
    val contentColor: Long,
    val disabledContainerColor: Long,
    val disabledContentColor: Long,
) {
    /** An unspecified argument keeps this colour. */
    fun copy(containerColor: Long, contentColor: Long, disabledContainerColor: Long, disabledContentColor: Long) =
        ButtonColors(
            containerColor.orElse(this.containerColor),
            contentColor.orElse(this.contentColor),
            disabledContainerColor.orElse(this.disabledContainerColor),
            disabledContentColor.orElse(this.disabledContentColor),
        )
}

internal fun Long.orElse(other: Long) = if (this == GraphicsColors.UNSPECIFIED) other else this

object ButtonColorDefaults {
    /** The outlined button's colours: no fill, primary content. */
    fun defaultColors(colors: ThemeColors) = ButtonColors(
        ColorMath.fromArgb(0L),
        colors.primary,
        ColorMath.fromArgb(0L),
        GraphicsColors.withAlpha(0.38f, colors.onSurface),
    )
}
