// Stand-in for Compose's Modifier.background (a_2) and Modifier.border (BorderModifierNodeElement).
package androidx.compose.foundation

import graphics.SolidBrush
import shape.Shape
import ui.BackgroundElement
import ui.BaseModifier

class BorderModifierNodeElement(val width: Float, val brush: SolidBrush, val shape: Shape) : BaseModifier()

@Suppress("ClassName")
object a_2 {
    fun a(modifier: BaseModifier, color: Long, shape: Shape): BaseModifier = modifier.then(BackgroundElement(color, shape))
}
