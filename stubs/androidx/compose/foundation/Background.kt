// Stand-in for Compose's Modifier.background and Modifier.border (BorderModifierNodeElement).
package androidx.compose.foundation

import graphics.SolidBrush
import shape.Shape
import ui.BackgroundElement
import ui.BaseModifier

class BorderModifierNodeElement(val width: Float, val brush: SolidBrush, val shape: Shape) : BaseModifier()

/**
 * Unlike Compose, shape has no RectangleShape default here.
 */
fun BaseModifier.background(color: Long, shape: Shape): BaseModifier = then(BackgroundElement(color, shape))
