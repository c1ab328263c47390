// Stand-in for Compose's ComposableLambda and rememberComposableLambda.
package composable

import runtime.UiComposer

/** Composable content: invoke(composer, changed) composes it in its own group. */
class ComposableLambda(val key: Int, block: Function2<UiComposer, Int, Unit>) : Function2<UiComposer, Int, Unit> {
    // Replaced on each composition, so the remembered lambda composes what its caller captured last.
    var block = block
        internal set

    override fun invoke(composer: UiComposer, changed: Int) {
        // Compose opens a restart group here; this stub opens a replace group.
        composer.startReplaceGroup(key)
        block(composer, changed)
        composer.endGroup(false)
    }
}

object LambdaFactory {
    fun rememberLambda(key: Int, block: Function2<UiComposer, Int, Unit>, composer: UiComposer): ComposableLambda {
        val lambda = composer.remember(key) { ComposableLambda(key, block) }
        lambda.block = block
        return lambda
    }
}
