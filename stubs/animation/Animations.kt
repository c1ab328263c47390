// Stand-in for Compose's rememberInfiniteTransition, infiniteRepeatable, tween, LinearEasing and animateFloat.
package animation

import android.os.SystemClock
import runtime.SnapshotState
import runtime.StatePolicy
import runtime.UiComposer

fun interface Easing {
    fun transform(fraction: Float): Float
}

object Easings {
    @JvmField
    val LINEAR = Easing { it }
}

class TweenSpec(val durationMillis: Int, val easing: Easing)

class RepeatableSpec(val tween: TweenSpec)

class InfiniteTransition(val startMillis: Long)

class AnimatedFloat(val valueState: SnapshotState)

/**
 * There is no frame clock: an animated value is the one for the time elapsed since its transition
 * began, computed when composed.
 */
object Animations {
    fun infiniteTransition(changed: Int, composer: UiComposer): InfiniteTransition =
        composer.remember(TRANSITION_KEY) { InfiniteTransition(SystemClock.uptimeMillis()) }

    fun repeatForever(spec: TweenSpec) = RepeatableSpec(spec)

    /** Runs from 0 to [target] once per tween duration, again and again. */
    fun animateFloat(
        transition: InfiniteTransition,
        target: Float,
        spec: RepeatableSpec,
        composer: UiComposer,
        changed: Int,
        defaults: Int,
    ): AnimatedFloat {
        val animated = composer.remember(FLOAT_KEY) { AnimatedFloat(SnapshotState(0f, StatePolicy.STRUCTURAL)) }
        // A zero duration would divide by zero.
        val duration = spec.tween.durationMillis.coerceAtLeast(1)
        // 2,500 ms after start with a 1,000 ms tween: fraction 0.5, value target/2.
        val fraction = ((SystemClock.uptimeMillis() - transition.startMillis) % duration) / duration.toFloat()
        animated.valueState.setQuietly(target * spec.tween.easing.transform(fraction))
        return animated
    }

    private const val TRANSITION_KEY = 1_460_000_001
    private const val FLOAT_KEY = 1_460_000_002
}
