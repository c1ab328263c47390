// Stand-in for Compose's LocalContext and LocalConfiguration.
package platform

import runtime.Local

object AndroidLocals {
    @JvmField
    val CONTEXT = Local("LocalContext") { error("CompositionLocal LocalContext not present") }

    @JvmField
    val CONFIGURATION = Local("LocalConfiguration") { error("CompositionLocal LocalConfiguration not present") }
}
