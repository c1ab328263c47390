// Stand-in for Compose's scroll-capture candidate and the list candidates are collected into.
package capture

import semantics.NodeCoordinator
import semantics.SemanticsNodeData
import unit.IntBounds

typealias CandidateList = MutableList<ScrollCandidate>

data class ScrollCandidate(
    val node: SemanticsNodeData,
    val depth: Int,
    val viewportBounds: IntBounds,
    val coordinator: NodeCoordinator,
)
