// Stand-in for Compose's MinLinesConstrainer: the inputs a min-lines measurement was made for.
package textlayout

import fonts.FontResolver
import textstyle.TextStyleData
import unit.DensityValues
import unit.Direction

class MinLinesCache(
    val direction: Direction,
    val style: TextStyleData,
    val density: DensityValues,
    val fontResolver: FontResolver,
) {
    companion object {
        // The most recently created cache, shared by every text layout.
        @JvmStatic
        var last: MinLinesCache? = null
    }
}
