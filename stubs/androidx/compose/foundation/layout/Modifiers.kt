// Stand-in for Compose's size, padding and offset modifiers and BoxScope.align.
package androidx.compose.foundation.layout

import ui.AlignElement
import ui.Alignment
import ui.BaseModifier
import ui.FillWidthElement
import ui.MaxWidthElement
import ui.OffsetElement
import ui.PaddingElement
import ui.SizeElement

// Every Float is in dp.

/** Modifier.fillMaxWidth() */
@JvmField
val FillWholeMaxWidth: BaseModifier = FillWidthElement

fun BaseModifier.height(height: Float) = then(SizeElement(Float.NaN, height))

/** offset(y = dp) */
fun BaseModifier.offset(y: Float) = then(OffsetElement(0f, y))

fun BaseModifier.padding(all: Float) = then(PaddingElement(all, all))

fun BaseModifier.padding(horizontal: Float, vertical: Float) = then(PaddingElement(horizontal, vertical))

fun BaseModifier.size(size: Float) = then(SizeElement(size, size))

/** widthIn(max = dp) */
fun BaseModifier.widthIn(max: Float) = then(MaxWidthElement(max))

/** BoxScope: align(alignment) on the empty modifier. */
object BoxScopeInstance {
    // Unlike Compose's align, this chains onto no modifier and returns only the alignment.
    fun align(alignment: Alignment): BaseModifier = AlignElement(alignment)
}
