// Stand-in for painterResource(R.drawable.logo) and the cached Icons.Outlined.ErrorOutline vector.
package support

import android.content.Context
import platform.AndroidLocals
import runtime.UiComposer
import vector.VectorImage

/** A painter for a drawable resource (0 when the resource is missing). */
class ImagePainter(val drawableId: Int)

object ResourceHelpers {
    @JvmField
    var errorOutlineIcon: VectorImage? = null

    // Looked up by name, since the app's R class is generated apart from these stand-ins.
    fun appLogoPainter(composer: UiComposer): ImagePainter {
        val context = composer.consume(AndroidLocals.CONTEXT) as Context
        // A missing drawable gives id 0 here, whereas painterResource would throw.
        return ImagePainter(context.resources.getIdentifier("logo", "drawable", context.packageName))
    }
}
