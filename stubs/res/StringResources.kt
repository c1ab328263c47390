// Stand-in for Compose's stringResource: reads the string from the composition's Context.
package res

import android.content.Context
import platform.AndroidLocals
import runtime.UiComposer

object StringResources {
    fun stringResource(id: Int, composer: UiComposer): String =
        (composer.consume(AndroidLocals.CONTEXT) as Context).resources.getString(id)
}
