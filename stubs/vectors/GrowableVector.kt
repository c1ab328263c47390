// Stand-in for Compose's MutableVector: an array-backed list that grows as elements are added.
package vectors

/**
 * Starts empty whatever the array holds; addAll returns Unit, where MutableVector's returns
 * Boolean.
 */
class GrowableVector<T>(private var content: Array<T?>) {
    var size: Int = 0
        private set

    fun isNotEmpty(): Boolean = size != 0

    fun addAll(index: Int, elements: List<T>) {
        if (elements.isEmpty()) {
            return
        }
        if (size + elements.size > content.size) {
            content = content.copyOf(maxOf(size + elements.size, content.size * 2))
        }
        content.copyInto(content, index + elements.size, index, size)
        for ((i, element) in elements.withIndex()) {
            content[index + i] = element
        }
        size += elements.size
    }

    fun removeAt(index: Int): T {
        val element = content[index]
        content.copyInto(content, index, index + 1, size)
        size--
        content[size] = null
        @Suppress("UNCHECKED_CAST")
        return element as T
    }
}
