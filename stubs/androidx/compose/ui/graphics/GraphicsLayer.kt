// Stand-in for Compose's Modifier.graphicsLayer; only rotationZ is kept.
package androidx.compose.ui.graphics

import ui.BaseModifier
import ui.RotationElement

fun BaseModifier.graphicsLayer(rotationZ: Float): BaseModifier = then(RotationElement(rotationZ))
