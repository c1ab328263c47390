// Stand-in for Compose's semantics helpers and the cached check-circle icon.
package support

import geometry.FloatBounds
import semantics.NodeCoordinator
import vector.VectorImage

object NodeHelpers {
    // "Outlined.CheckCircle", built by statusBadge on first use.
    @JvmField
    var checkCircleIcon: VectorImage? = null

    @JvmStatic
    fun throwIllegalState(message: String): Nothing = throw IllegalStateException(message)

    /** The coordinator's box in root coordinates: its offsets added up through its parents. */
    @JvmStatic
    fun boundsInRoot(coordinator: NodeCoordinator): FloatBounds {
        // Unlike Compose, this does not clip to the ancestors' bounds.
        var left = 0f
        var top = 0f
        var current: NodeCoordinator? = coordinator
        while (current != null) {
            left += current.x
            top += current.y
            current = current.parent
        }
        return FloatBounds(left, top, left + coordinator.width, top + coordinator.height)
    }
}
