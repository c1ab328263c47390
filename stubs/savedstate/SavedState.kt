// Stand-in for AndroidX's SavedStateRegistryOwner and its view-tree lookup.
package savedstate

import android.view.View

interface StateRegistryOwner

object ViewTreeLookups {
    // View tag key under which a view carries its owner. View.setTag(int, Object) wants an
    // application resource id; 0x7ffe is a type number aapt does not hand out.
    const val OWNER_TAG: Int = 0x7ffe0001

    @JvmField
    val PARENT: (View) -> View? = { view -> view.parent as? View }

    @JvmField
    val OWNER: (View) -> StateRegistryOwner? = { view -> view.getTag(OWNER_TAG) as? StateRegistryOwner }
}
