// Stand-in for Compose's obfuscated size/padding/offset modifiers (b_2) and BoxScope.align (a_2).
package androidx.compose.foundation.layout

import ui.AlignElement
import ui.Alignment
import ui.BaseModifier
import ui.FillWidthElement
import ui.MaxWidthElement
import ui.OffsetElement
import ui.PaddingElement
import ui.SizeElement

@Suppress("ClassName")
object b_2 {
    /** fillMaxWidth() */
    @JvmField
    val a: BaseModifier = FillWidthElement

    /** height(dp) */
    fun c(modifier: BaseModifier, height: Float) = modifier.then(SizeElement(Float.NaN, height))

    /** offset(y = dp) */
    fun e(modifier: BaseModifier, y: Float) = modifier.then(OffsetElement(0f, y))

    /** padding(all) */
    fun g(modifier: BaseModifier, all: Float) = modifier.then(PaddingElement(all, all))

    /** padding(horizontal, vertical) */
    fun h(modifier: BaseModifier, horizontal: Float, vertical: Float) =
        modifier.then(PaddingElement(horizontal, vertical))

    /** size(dp) */
    fun k(modifier: BaseModifier, size: Float) = modifier.then(SizeElement(size, size))

    /** widthIn(max = dp) */
    fun o(modifier: BaseModifier, maxWidth: Float) = modifier.then(MaxWidthElement(maxWidth))
}

/** BoxScope: align(alignment) on the empty modifier. */
@Suppress("ClassName")
class a_2 private constructor() {
    fun a(alignment: Alignment): BaseModifier = AlignElement(alignment)

    companion object {
        @JvmField
        val a = a_2()
    }
}
