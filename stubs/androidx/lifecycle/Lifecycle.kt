// Stand-in for androidx.lifecycle's obfuscated Lifecycle.State (o_2) and LifecycleOwner (v_2).
package androidx.lifecycle

import lifecycleui.HostLifecycle

/** Lifecycle states in rising order. */
@Suppress("ClassName")
enum class o_2 { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

/** A lifecycle owner; b() gives its lifecycle. */
@Suppress("ClassName")
interface v_2 {
    fun b(): HostLifecycle
}
