// Stand-in for OkHttp's TLS version lookup and Compose's text style defaults.
package shared

import fonts.FontWeights
import okhttp3.TlsVersion
import textstyle.TextStyleData
import unit.Direction
import unit.TextUnits

object Utilities {
    @JvmStatic
    fun tlsVersionFor(protocol: String): TlsVersion = TlsVersion.forJavaName(protocol)

    /**
     * Fills what the style leaves unset: 14 sp black text of normal weight, running in the layout
     * direction. An unset line height stays unset, meaning the font's own line height.
     */
    @JvmStatic
    fun resolveStyleDefaults(style: TextStyleData, direction: Direction): TextStyleData =
        style.copy(
            color = if (style.color == 16L) BLACK else style.color,
            fontSize = if (style.fontSize == 0L) TextUnits.sp(14f) else style.fontSize,
            fontWeight = style.fontWeight ?: FontWeights(400),
            textDirection = style.textDirection ?: direction,
        )

    // Opaque black: ARGB 0xFF000000 in the high 32 bits.
    private const val BLACK = 0xFF000000L shl 32
}
