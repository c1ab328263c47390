// Stand-in for Compose's TextUnit packing (type in the high 32 bits, float bits of the value in the low 32).
package unit

object TextUnits {
    const val SP = 1L shl 32
    const val EM = 2L shl 32

    fun typeOf(packed: Long): Long = packed and (0xffffffffL shl 32)

    fun valueOf(packed: Long): Float = Float.fromBits(packed.toInt())

    fun sp(value: Float): Long = SP or (value.toRawBits().toLong() and 0xffffffffL)

    fun em(value: Float): Long = EM or (value.toRawBits().toLong() and 0xffffffffL)
}
