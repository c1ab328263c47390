// Stand-in for Compose's Modifier, its elements, Alignment constants and Modifier.composed/materialize.
package ui

import runtime.UiComposer
import shape.Shape

/** The modifier type: a chain of elements that keep their parameters. INSTANCE is the empty chain. */
open class BaseModifier {
    open val elements: List<BaseModifier>
        get() = if (this === INSTANCE) emptyList() else listOf(this)

    fun then(other: BaseModifier): BaseModifier = when {
        this === INSTANCE -> other
        other === INSTANCE -> this
        else -> Chain(elements + other.elements)
    }

    private class Chain(override val elements: List<BaseModifier>) : BaseModifier()

    companion object {
        @JvmField
        val INSTANCE = BaseModifier()
    }
}

object FillWidthElement : BaseModifier()

/** Sizes in dp; NaN leaves that side as it is. */
class SizeElement(val width: Float, val height: Float) : BaseModifier()

class MaxWidthElement(val maxWidth: Float) : BaseModifier()

class PaddingElement(val horizontal: Float, val vertical: Float) : BaseModifier()

class OffsetElement(val x: Float, val y: Float) : BaseModifier()

class BackgroundElement(val color: Long, val shape: Shape) : BaseModifier()

class RotationElement(val degrees: Float) : BaseModifier()

class AlignElement(val alignment: Alignment) : BaseModifier()

class ComposedElement(val factory: (BaseModifier, UiComposer, Int) -> BaseModifier) : BaseModifier()

/** -1 start/top, 0 centre, 1 end/bottom; a one-axis alignment puts the other axis at its start. */
class Alignment(val horizontal: Int, val vertical: Int)

object Alignments {
    @JvmField val CENTER_VERTICALLY = Alignment(-1, 0)
    @JvmField val TOP = Alignment(-1, -1)
    @JvmField val START = Alignment(-1, -1)
    @JvmField val CENTER_HORIZONTALLY = Alignment(0, -1)
    @JvmField val CENTER = Alignment(0, 0)
    @JvmField val TOP_START = Alignment(-1, -1)
    @JvmField val CORNER = Alignment(1, 1)
    @JvmField val TOP_CENTER = Alignment(0, -1)
}

/**
 * materialize here never materializes a factory's result again, whereas Compose's materialize
 * recurses into composed elements the factory returns.
 */
object ModifierUtils {
    fun composed(modifier: BaseModifier, factory: (BaseModifier, UiComposer, Int) -> BaseModifier): BaseModifier =
        modifier.then(ComposedElement(factory))

    /** Replaces each composed element by the modifier its factory builds in this composition. */
    fun materialize(composer: UiComposer, modifier: BaseModifier): BaseModifier =
        modifier.elements.fold(BaseModifier.INSTANCE) { acc, element ->
            acc.then(if (element is ComposedElement) element.factory(BaseModifier.INSTANCE, composer, 0) else element)
        }
}
