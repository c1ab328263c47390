// Stand-in for Compose's packed Color (Color(long), Color(int), toArgb, copy(alpha)), RectangleShape and SolidColor.
package graphics

import shape.Shape

/** A packed colour keeps 0xAARRGGBB in its high 32 bits; 16L is the unspecified colour. */
object ColorMath {
    @JvmField
    val RECTANGLE = Shape(0f, circle = false)

    fun fromArgb(argb: Long): Long = argb shl 32

    fun fromArgbInt(argb: Int): Long = argb.toLong() shl 32

    fun toArgb(color: Long): Int = (color ushr 32).toInt()
}

object GraphicsColors {
    const val UNSPECIFIED = 16L

    @JvmField
    val BLACK = ColorMath.fromArgb(0xFF000000L)

    @JvmField
    val SURFACE_LIGHT = ColorMath.fromArgb(0xFFFFFFFFL)

    fun withAlpha(alpha: Float, color: Long): Long {
        val a = (alpha.coerceIn(0f, 1f) * 255f + 0.5f).toInt().toLong()
        return (color and 0x00ffffffffffffffL) or (a shl 56)
    }
}

class SolidBrush(val color: Long)
