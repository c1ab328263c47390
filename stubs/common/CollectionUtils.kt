// Stand-in for OkHttp's internal collection helpers.
package common

object CollectionUtils {
    /** A list that cannot be changed, neither through itself nor through the array it came from. */
    @JvmStatic
    fun <T : Any> immutableListOf(vararg elements: T): List<T> = java.util.List.of(*elements)
}
