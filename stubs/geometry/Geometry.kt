// Stand-in for Compose's Rect, RoundRect and CornerRadius.
package geometry

data class FloatBounds(val left: Float, val top: Float, val right: Float, val bottom: Float)

/** A rounded rectangle's corner radii, each packed as x in the high 32 bits and y in the low 32 bits. */
class RoundedBounds(val topLeft: Long, val topRight: Long, val bottomRight: Long, val bottomLeft: Long)

object CornerRadii {
    @JvmStatic
    fun xOf(radius: Long): Float = Float.fromBits((radius shr 32).toInt())

    @JvmStatic
    fun yOf(radius: Long): Float = Float.fromBits(radius.toInt())
}
