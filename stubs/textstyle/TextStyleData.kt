// Stand-in for Compose's TextStyle: the fields the screen and the text helpers use.
package textstyle

import fonts.FontWeights
import unit.Direction

/** Colours are packed (16L unspecified); text units are packed (0L unspecified). */
data class TextStyleData(
    val color: Long = 16L,
    val fontSize: Long = 0L,
    val fontWeight: FontWeights? = null,
    val lineHeight: Long = 0L,
    val textDirection: Direction? = null,
)
