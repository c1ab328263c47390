// Stand-in for Compose's Density, IntRect and TextUnitType.
package unit

/**
 * sizeToPx skips Compose's check that the unit is sp.
 */
interface DensityInfo {
    fun density(): Float

    fun fontScale(): Float

    /** Pixels for an sp size: the value scaled by the font scale and the density. */
    fun sizeToPx(textUnit: Long): Float = TextUnits.valueOf(textUnit) * fontScale() * density()
}

data class DensityValues(val density: Float, val fontScale: Float) : DensityInfo {
    override fun density(): Float = density

    override fun fontScale(): Float = fontScale
}

data class IntBounds(val left: Int, val top: Int, val right: Int, val bottom: Int)

object TextUnitTypes {
    // Types are the high 32 bits of a text unit, so equal types are equal Longs.
    @JvmStatic
    fun same(a: Long, b: Long): Boolean = a == b
}
