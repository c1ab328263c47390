// Stand-in for Compose's Composer: slots keyed by group path, plain node tree.
@file:Suppress("UNCHECKED_CAST")

package runtime

import node.UiNode
import kotlin.coroutines.CoroutineContext

object ComposerSlots {
    @JvmField
    val EMPTY: Any = object {
        override fun toString() = "Empty"
    }
}

/** A composition local: consume() gives the innermost provided value, else default(). */
class Local(val name: String, val default: () -> Any?)

class RestartScope {
    var updateBlock: Function2<UiComposer, Int, Any?>? = null
}

class CompositionContext(private val context: CoroutineContext) {
    fun effectContext(): CoroutineContext = context
}

/** A remembered value that hears when it enters the composition and when it leaves it. */
internal interface RememberObserver {
    fun onRemembered()

    fun onForgotten()
}

open class UiComposer(val parentContext: CompositionContext) {
    private class Frame(val path: String, val slots: MutableList<Any?>, val inserting: Boolean) {
        var cursor = 0
        var lastRead = -1
        val keyCounts = HashMap<Int, Int>()
    }

    // Slots and nodes outlive a composition; the visited set decides which of them survive it.
    private val slots = HashMap<String, MutableList<Any?>>()
    private val scopes = HashMap<String, RestartScope>()
    private val nodes = HashMap<String, UiNode>()
    private val visited = HashSet<String>()
    private val frames = ArrayList<Frame>()
    private val nodeStack = ArrayList<UiNode>()
    private val providers = ArrayList<Map<Local, Any?>>()
    private val remembering = ArrayList<RememberObserver>()
    private val forgetting = ArrayList<RememberObserver>()
    private val sideEffects = ArrayList<() -> Unit>()

    /** The scope of the outermost restart group; composing again goes through its updateBlock. */
    var rootScope: RestartScope? = null
        private set

    private val frame get() = frames[frames.lastIndex]
    internal val currentNode get() = nodeStack[nodeStack.lastIndex]

    val inserting: Boolean get() = frame.inserting
    val compoundKeyHash: Int get() = frame.path.hashCode()

    /**
     * Composes [content] the first time and the root restart scope after that, drops the groups this
     * composition did not visit, then runs the remember callbacks and side effects.
     */
    fun compose(locals: Map<Local, Any?>, content: (UiComposer) -> Unit): UiNode {
        val root = UiNode(UiNode.Kind.GROUP)
        visited.clear()
        nodeStack.add(root)
        providers.add(locals)
        frames.add(open(""))
        val restart = rootScope?.updateBlock
        if (restart != null) restart(this, 1) else content(this)
        endFrame()
        providers.clear()
        nodeStack.clear()
        for (path in slots.keys.filter { it !in visited }) slots.remove(path)!!.forEach(::drop)
        scopes.keys.retainAll(visited)
        nodes.keys.retainAll(visited)
        // Compose calls onForgotten in the reverse of remembering order; here it follows the order
        // the values were dropped.
        drain(forgetting) { it.onForgotten() }
        drain(remembering) { it.onRemembered() }
        drain(sideEffects) { it() }
        return root
    }

    private fun <T> drain(list: ArrayList<T>, action: (T) -> Unit) {
        val copy = ArrayList(list)
        list.clear()
        copy.forEach(action)
    }

    private fun open(path: String): Frame {
        visited.add(path)
        val existing = slots[path]
        return Frame(path, existing ?: ArrayList<Any?>().also { slots[path] = it }, existing == null)
    }

    private fun startGroup(key: Int) {
        val parent = frame
        val n = parent.keyCounts.getOrDefault(key, 0)
        parent.keyCounts[key] = n + 1
        frames.add(open(parent.path + "/" + key + ":" + n))
    }

    // Slots past the cursor were not used this time, so they leave the composition.
    private fun endFrame(): Frame {
        val f = frames.removeAt(frames.lastIndex)
        while (f.slots.size > f.cursor) drop(f.slots.removeAt(f.slots.lastIndex))
        return f
    }

    private fun drop(value: Any?) {
        if (value is RememberObserver) forgetting.add(value)
    }

    fun startRestartGroup(key: Int) = startGroup(key)

    fun endRestartGroup(): RestartScope? {
        val f = endFrame()
        val scope = scopes.getOrPut(f.path) { RestartScope() }
        if (frames.size == 1) rootScope = scope
        return scope
    }

    fun startReplaceGroup(key: Int) = startGroup(key)

    /** Closes a replace group, or with [isNode] a node group and its node. */
    fun endGroup(isNode: Boolean) {
        if (isNode) nodeStack.removeAt(nodeStack.lastIndex)
        endFrame()
    }

    // Every composition runs the whole screen.
    fun isSkipping(): Boolean = false

    fun skipToGroupEnd() {
        val f = frame
        f.cursor = f.slots.size
        val prefix = f.path + "/"
        slots.keys.filterTo(visited) { it.startsWith(prefix) }
    }

    fun rememberedValue(): Any? {
        val f = frame
        if (f.cursor < f.slots.size) {
            f.lastRead = f.cursor
            return f.slots[f.cursor++]
        }
        f.lastRead = -1
        return ComposerSlots.EMPTY
    }

    fun updateRememberedValue(value: Any?) {
        val f = frame
        val at = if (f.lastRead >= 0) f.lastRead else f.cursor++
        f.lastRead = -1
        if (at < f.slots.size) {
            val old = f.slots.set(at, value)
            if (old === value) return
            drop(old)
        } else {
            f.slots.add(value)
        }
        if (value is RememberObserver) remembering.add(value)
    }

    fun changed(value: Any?): Boolean = compareSlot(value) { it != value }

    fun changedInstance(value: Any?): Boolean = compareSlot(value) { it !== value }

    fun changedBoolean(value: Boolean): Boolean = changed(value)

    private inline fun compareSlot(value: Any?, differs: (Any?) -> Boolean): Boolean {
        val f = frame
        f.lastRead = -1
        if (f.cursor < f.slots.size) {
            val old = f.slots.set(f.cursor++, value)
            return differs(old)
        }
        f.slots.add(value)
        f.cursor++
        return true
    }

    fun startProviders(values: Map<Local, Any?>) {
        providers.add(providers[providers.lastIndex] + values)
    }

    fun endProviders() {
        providers.removeAt(providers.lastIndex)
    }

    fun consume(local: Local): Any? {
        val map = providers[providers.lastIndex]
        return if (map.containsKey(local)) map[local] else local.default()
    }

    fun currentLocalMap(): Map<Local, Any?> = providers[providers.lastIndex]

    fun startReusableNode() = startGroup(NODE_KEY)

    fun createNode(factory: () -> UiNode) {
        val node = factory()
        nodes[frame.path] = node
        attach(node)
    }

    fun useNode() {
        val node = nodes.getValue(frame.path)
        node.children.clear()
        attach(node)
    }

    private fun attach(node: UiNode) {
        currentNode.children.add(node)
        nodeStack.add(node)
    }

    internal fun sideEffect(effect: () -> Unit) {
        sideEffects.add(effect)
    }

    /** Adds a leaf or container node built by the toolkit; [content] composes its children. */
    internal fun emit(node: UiNode, content: () -> Unit = {}) {
        startGroup(EMIT_KEY - node.kind.ordinal)
        attach(node)
        content()
        endGroup(true)
    }

    internal fun <T> remember(key: Int, create: () -> T): T {
        startGroup(key)
        var value = rememberedValue()
        if (value === ComposerSlots.EMPTY) {
            value = create()
            updateRememberedValue(value)
        }
        endFrame()
        return value as T
    }

    private companion object {
        const val NODE_KEY = 125
        const val EMIT_KEY = 1000
    }
}
