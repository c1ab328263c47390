// Stand-in for Compose's Saver, autoSaver, SaveableStateRegistry and rememberSaveable's holder.
package saveable

import runtime.Local
import runtime.RememberObserver

interface StateSaver {
    fun save(value: Any?): Any?

    fun restore(value: Any): Any?
}

object DefaultSavers {
    /** Keeps values as they are; the registry decides what it can store. */
    @JvmField
    val AUTO: StateSaver = object : StateSaver {
        override fun save(value: Any?) = value

        override fun restore(value: Any) = value
    }
}

interface StateRegistry {
    fun consumeRestored(key: String): Any?

    /** Registers what to save under [key]; the result unregisters it. */
    fun registerProvider(key: String, provider: () -> Any?): () -> Unit
}

/** A registry over restored values, keeping the providers registered since. */
class MapStateRegistry(restored: Map<String, Any?>) : StateRegistry {
    private val restored = restored.toMutableMap()
    private val providers = LinkedHashMap<String, () -> Any?>()

    override fun consumeRestored(key: String): Any? = restored.remove(key)

    /**
     * Compose's registry rejects a blank key; this one accepts any key.
     */
    override fun registerProvider(key: String, provider: () -> Any?): () -> Unit {
        providers[key] = provider
        return { providers.remove(key, provider) }
    }
}

object StateRegistryLocal {
    @JvmField
    val LOCAL = Local("LocalSaveableStateRegistry") { null }
}

/** The remembered value of rememberSaveable; unregisters from the registry when forgotten. */
class SaveableHolder(
    private var saver: StateSaver?,
    private var registry: StateRegistry?,
    private var key: String,
    var value: Any?,
    var inputs: Array<Any?>,
) : RememberObserver {
    private var entry: (() -> Unit)? = null

    fun update(saver: StateSaver?, registry: StateRegistry?, key: String, value: Any?, inputs: Array<Any?>) {
        val register = entry == null || registry !== this.registry || key != this.key
        this.saver = saver
        this.value = value
        this.inputs = inputs
        if (register) {
            entry?.invoke()
            this.registry = registry
            this.key = key
            entry = registry?.registerProvider(key) { this.saver?.save(this.value) }
        }
    }

    override fun onRemembered() {}

    override fun onForgotten() {
        entry?.invoke()
        entry = null
    }
}

/** rememberSaveable's side effect: brings the holder up to date and (re)registers its value. */
class SaveableHolderUpdate(
    private val holder: SaveableHolder,
    private val saver: StateSaver?,
    private val registry: StateRegistry?,
    private val key: String,
    private val value: Any?,
    private val inputs: Array<Any?>,
) : () -> Unit {
    override fun invoke() = holder.update(saver, registry, key, value, inputs)
}
