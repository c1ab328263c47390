// Stand-in for Compose's Arrangement, Row/Column/Box measure policies, Box(modifier) and Spacer.
package layout

import node.UiNode
import runtime.UiComposer
import ui.Alignment
import ui.BaseModifier

/** Arrangement.spacedBy(spacing dp); serves rows and columns alike. */
open class SpacedArrangement(val spacing: Float)

object Arrangements {
    @JvmField
    val TOP = SpacedArrangement(0f)
}

/** What a layout node does with its children: a row, a column or a box, with spacing and alignment. */
class LayoutPolicy(val kind: Kind, val arrangement: SpacedArrangement?, val alignment: Alignment) {
    enum class Kind { ROW, COLUMN, BOX }
}

object ColumnPolicy {
    fun measurePolicy(
        verticalArrangement: SpacedArrangement,
        horizontalAlignment: Alignment,
        composer: UiComposer,
        changed: Int,
    ) = LayoutPolicy(LayoutPolicy.Kind.COLUMN, verticalArrangement, horizontalAlignment)
}

object RowPolicy {
    fun measurePolicy(
        horizontalArrangement: SpacedArrangement,
        verticalAlignment: Alignment,
        composer: UiComposer,
        changed: Int,
    ) = LayoutPolicy(LayoutPolicy.Kind.ROW, horizontalArrangement, verticalAlignment)
}

object BoxLayout {
    /**
     * propagateMinConstraints is ignored here; Compose's Box passes its minimum constraints to
     * children when it is true.
     */
    fun measurePolicy(alignment: Alignment, propagateMinConstraints: Boolean) =
        LayoutPolicy(LayoutPolicy.Kind.BOX, null, alignment)

    fun emptyBox(modifier: BaseModifier, composer: UiComposer, changed: Int) =
        composer.emit(UiNode(UiNode.Kind.SPACER).also { it.modifier = modifier })
}

object SpacerLayout {
    fun spacer(composer: UiComposer, modifier: BaseModifier) =
        composer.emit(UiNode(UiNode.Kind.SPACER).also { it.modifier = modifier })
}

/**
 * The header's composed modifier factory (window-insets padding in the original). The host's views
 * already sit inside the window's content area, so it adds nothing.
 */
class LayoutLambda(id: Int, arity: Int) : (BaseModifier, UiComposer, Int) -> BaseModifier {
    override fun invoke(modifier: BaseModifier, composer: UiComposer, changed: Int): BaseModifier = modifier
}
