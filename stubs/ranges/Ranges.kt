// Stand-in for Kotlin's IntRange and IntProgression.
package ranges

/** Ints from [first] to [last] (inclusive) in steps of [step]. */
data class IntSpan(val first: Int, val last: Int, val step: Int) {
    companion object {
        @JvmField
        val EMPTY = IntSpan(1, 0, 1)
    }
}

/** A progression from [first] towards [last] by [step], which may be negative. */
data class IntStepSpan(val first: Int, val last: Int, val step: Int)
