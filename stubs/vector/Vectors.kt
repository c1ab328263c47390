// Stand-in for Compose's ImageVector, its Builder and PathNode: a named list of filled paths.
package vector

import graphics.SolidBrush

/** One SVG-style path command: M L l h v C c s S Z (lower case = relative). */
open class PathNode(val command: Char, vararg val args: Float)

class ReflectiveCurveNode(x1: Float, y1: Float, x2: Float, y2: Float) : PathNode('S', x1, y1, x2, y2)

class VectorPath(val nodes: List<PathNode>, val fill: SolidBrush)

class VectorImage(val name: String, val paths: List<VectorPath>)

/**
 * The sizes, viewport, tint and autoMirror are ignored here, whereas ImageVector keeps them.
 */
class VectorBuilder(
    private val name: String,
    defaultWidth: Float,
    defaultHeight: Float,
    viewportWidth: Float,
    viewportHeight: Float,
    tintColor: Long,
    tintBlendMode: Int,
    autoMirror: Boolean,
    defaults: Int,
) {
    private val paths = ArrayList<VectorPath>()

    fun build(): VectorImage = VectorImage(name, paths.toList())

    companion object {
        @JvmStatic
        fun addPath(builder: VectorBuilder, nodes: List<PathNode>, fill: SolidBrush) {
            builder.paths.add(VectorPath(nodes.toList(), fill))
        }
    }
}
