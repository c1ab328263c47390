// Stand-in for a merged compiler lambda class; selector 12 is the one that hands back a captured value.
package callbacks

class ValueLambda<T>(
    // Which merged lambda this is; handshakeOf only uses 12, the captured value.
    val id: Int,
    private val value: T,
) : () -> T {
    override fun invoke(): T = value
}
