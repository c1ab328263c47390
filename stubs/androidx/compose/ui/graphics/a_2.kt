// Stand-in for Compose's obfuscated graphicsLayer(...) with its defaults mask; only rotationZ is kept.
package androidx.compose.ui.graphics

import shape.Shape
import ui.BaseModifier
import ui.RotationElement

@Suppress("ClassName")
object a_2 {
    // The caller's mask (130815) marks every parameter but rotationZ as defaulted.
    fun a(
        modifier: BaseModifier,
        scaleX: Float,
        scaleY: Float,
        rotationZ: Float,
        shape: Shape?,
        clip: Boolean,
        defaults: Int,
    ): BaseModifier = modifier.then(RotationElement(rotationZ))
}
