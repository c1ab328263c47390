// Stand-in for Compose's semantics-node visibility check.
package platform

import semantics.SemanticsNodeData

/**
 * Unlike Compose, InvisibleToUser in config is ignored.
 */
object NodeChecks {
    /** A node drawn fully transparent is not visible; one without a coordinator is not hidden by it. */
    @JvmStatic
    fun isVisible(node: SemanticsNodeData): Boolean = node.coordinator()?.alpha != 0f
}
