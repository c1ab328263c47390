// Stand-in for Compose's semantics tree: nodes, their configuration, keys and scroll ranges.
package semantics

/** A node of the semantics tree, with its properties in [config] and its placement in its coordinator. */
class SemanticsNodeData(
    private val childNodes: List<SemanticsNodeData>,
    val config: SemanticsConfig,
    private val coordinator: NodeCoordinator?,
) {
    // The tree holds no replaced or fake nodes, so both flags give the same children.
    fun children(includeReplaced: Boolean, includeFakes: Boolean): List<SemanticsNodeData> = childNodes

    fun coordinator(): NodeCoordinator? = coordinator
}

class SemanticsConfig(val entries: Map<Any, Any?>)

/** Where a node is laid out: its box relative to its parent coordinator, and its drawing alpha. */
class NodeCoordinator(
    val parent: NodeCoordinator?,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val alpha: Float = 1f,
)

class SemanticsKey(val name: String) {
    override fun toString(): String = name
}

object SemanticsKeys {
    @JvmField
    val INVISIBLE = SemanticsKey("InvisibleToUser")

    @JvmField
    val SCROLL_RANGE = SemanticsKey("VerticalScrollAxisRange")
}

object SemanticsActions {
    @JvmField
    val SCROLL_BY = SemanticsKey("ScrollByOffset")
}

class AxisRange(val maxValue: () -> Float)
