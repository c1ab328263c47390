// Stand-in for Compose's CircleShape and RoundedCornerShape(dp).
package shape

/** A rectangle with rounded corners (radius in dp), or a circle. */
class Shape(val cornerRadius: Float, val circle: Boolean)

object CornerShapes {
    @JvmField
    val CIRCLE = Shape(0f, circle = true)

    fun rounded(radius: Float) = Shape(radius, circle = false)
}
