// Stand-in for Compose's LayoutNode and ComposeUiNode's constructor and setters: a plain node tree.
package node

import alignment.TextAlignment
import fonts.FontWeights
import layout.LayoutPolicy
import runtime.Local
import ui.BaseModifier

/** One node of the composed tree; the host turns it into an Android view. */
class UiNode(val kind: Kind) {
    enum class Kind { LAYOUT, GROUP, TEXT, BUTTON, ICON, PROGRESS, DIVIDER, SPACER, DIALOG }

    val children = ArrayList<UiNode>()
    var policy: LayoutPolicy? = null
    var locals: Map<Local, Any?> = emptyMap()
    var keyHash = 0
    var modifier: BaseModifier = BaseModifier.INSTANCE
    var text: String? = null
    var color = 16L
    var background = 16L
    var fontSize = 0L
    var fontWeight: FontWeights? = null
    var textAlign: TextAlignment? = null
    var enabled = true
    var onClick: (() -> Unit)? = null
    var image: Any? = null
}

object NodeOps {
    @JvmField
    val CONSTRUCTOR: () -> UiNode = { UiNode(UiNode.Kind.LAYOUT) }

    @JvmField
    val SET_MEASURE_POLICY: (UiNode, LayoutPolicy) -> Unit = { node, policy -> node.policy = policy }

    @JvmField
    val SET_LOCAL_MAP: (UiNode, Map<Local, Any?>) -> Unit = { node, locals -> node.locals = locals }

    @JvmField
    val SET_KEY_HASH: (UiNode, Int) -> Unit = { node, hash -> node.keyHash = hash }

    @JvmField
    val SET_MODIFIER: (UiNode, BaseModifier) -> Unit = { node, modifier -> node.modifier = modifier }
}
