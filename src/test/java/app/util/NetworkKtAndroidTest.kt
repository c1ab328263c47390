/*
 * Robolectric tests for the NetworkKt helpers that need Android classes: styling spans on a
 * SpannableString, and finding a state registry owner by walking up a View tree.
 */
package app.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import savedstate.StateRegistryOwner
import savedstate.ViewTreeLookups
import unit.DensityValues
import unit.TextUnits

@RunWith(RobolectricTestRunner::class)
class NetworkKtAndroidTest {
    @Test
    fun textSpans() {
        val text = SpannableString("hello world")
        // The colour sits in the upper 32 bits of the packed value and comes out as the span's
        // ARGB int. The value 16 must add no span, because the check below expects exactly one.
        NetworkKt.setColorSpan(text, 0xFFFF0000L shl 32, 0, 5)
        NetworkKt.setColorSpan(text, 16L, 6, 11)
        // 12 sp times 2 times 1.5 gives the 36 pixels asserted below, set as an absolute size that
        // is not in dip.
        NetworkKt.setFontSizeSpan(text, TextUnits.sp(12f), DensityValues(2f, 1.5f), 0, 5)
        // An em size becomes a RelativeSizeSpan with the same factor, over 6 to 11.
        NetworkKt.setFontSizeSpan(text, TextUnits.em(1.5f), DensityValues(2f, 1f), 6, 11)
        // A size of 0 adds no span, which is why each size span type is found exactly once.
        NetworkKt.setFontSizeSpan(text, 0L, DensityValues(2f, 1f), 0, 11)
        val color = text.getSpans(0, 11, ForegroundColorSpan::class.java).single()
        assertEquals(0xFFFF0000.toInt(), color.foregroundColor)
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(color))
        val absolute = text.getSpans(0, 11, AbsoluteSizeSpan::class.java).single()
        assertEquals(36, absolute.size)
        assertFalse(absolute.dip)
        val relative = text.getSpans(0, 11, RelativeSizeSpan::class.java).single()
        assertEquals(1.5f, relative.sizeChange)
        assertEquals(6, text.getSpanStart(relative))
    }

    @Test
    fun stateRegistryOwnerOfView() {
        val context = RuntimeEnvironment.getApplication()
        val owner = object : StateRegistryOwner {}
        val root = FrameLayout(context)
        // The owner is tagged only on the root; the lookup from the leaf has to climb through the
        // middle layout to reach it.
        root.setTag(ViewTreeLookups.OWNER_TAG, owner)
        val middle = FrameLayout(context)
        root.addView(middle)
        val leaf = View(context)
        middle.addView(leaf)
        assertSame(owner, NetworkKt.findStateRegistryOwner(leaf))
        // A detached View with no tagged ancestor gives null rather than throwing.
        assertNull(NetworkKt.findStateRegistryOwner(View(context)))
    }
}
