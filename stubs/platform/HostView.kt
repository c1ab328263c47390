// Stand-in for Compose's Android host view: composes into a node tree and shows it as plain Android views.
package platform

import android.app.Activity
import android.app.Application
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.lifecycle.Lifecycle.State
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import graphics.ColorMath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import layout.LayoutPolicy
import lifecycleui.LifecycleLocals
import node.UiNode
import node.UiNode.Kind
import runtime.CompositionContext
import runtime.SnapshotState
import runtime.UiComposer
import saveable.MapStateRegistry
import saveable.StateRegistryLocal
import support.ImagePainter
import ui.AlignElement
import ui.Alignment
import ui.BackgroundElement
import ui.FillWidthElement
import ui.OffsetElement
import ui.PaddingElement
import ui.RotationElement
import ui.SizeElement
import unit.TextUnits
import vector.VectorImage
import kotlin.math.roundToInt

/** The host: an Android view that composes `content` and shows the node tree as plain views. */
class HostView(
    private val activity: Activity,
    private val content: (UiComposer) -> Unit,
) : FrameLayout(activity), LifecycleOwner {
    /**
     * The composition's coroutines live in this job and end only when the activity is destroyed,
     * whereas ComposeView by default disposes its composition when detached from the window.
     */
    private val job = SupervisorJob()
    /**
     * The lifecycle starts at CREATED and moves only on activity callbacks that arrive after
     * construction, instead of following the window's lifecycle owner as ComposeView does.
     */
    override val lifecycle = LifecycleRegistry(this).apply { currentState = State.CREATED }
    private val composer = UiComposer(CompositionContext(Dispatchers.Main + job))
    private val registry = MapStateRegistry(emptyMap())
    private val handler = Handler(Looper.getMainLooper())
    private val body = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var scheduled = false

    // State writes between frames coalesce into one composition, posted to the main thread.
    private val onWrite: () -> Unit = {
        if (!scheduled) {
            scheduled = true
            handler.post {
                scheduled = false
                if (job.isActive) compose()
            }
        }
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, state: Bundle?) {}

        override fun onActivityStarted(a: Activity) = move(a, State.STARTED)

        override fun onActivityResumed(a: Activity) = move(a, State.RESUMED)

        override fun onActivityPaused(a: Activity) = move(a, State.STARTED)

        override fun onActivityStopped(a: Activity) = move(a, State.CREATED)

        override fun onActivitySaveInstanceState(a: Activity, state: Bundle) {}

        override fun onActivityDestroyed(a: Activity) {
            if (a !== activity) return
            move(a, State.DESTROYED)
            job.cancel()
            SnapshotState.observers.remove(onWrite)
            activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    init {
        // The whole tree sits in a vertical ScrollView, so tall content scrolls; ComposeView
        // itself adds no scrolling.
        addView(ScrollView(activity).apply { addView(body) })
        activity.application.registerActivityLifecycleCallbacks(callbacks)
        SnapshotState.observers.add(onWrite)
        compose()
    }

    private fun move(a: Activity, state: State) {
        if (a === activity) lifecycle.currentState = state
    }

    private fun compose() {
        val locals = mapOf(
            AndroidLocals.CONTEXT to activity,
            AndroidLocals.CONFIGURATION to activity.resources.configuration,
            LifecycleLocals.OWNER to this,
            StateRegistryLocal.LOCAL to registry,
        )
        val root = composer.compose(locals, content)
        // Each composition drops every view and builds the tree anew, so view state such as focus
        // is not kept, unlike ComposeView, which updates its layout in place.
        body.removeAllViews()
        root.children.forEach { render(it, body, null) }
    }

    private fun px(dp: Float) = (dp * resources.displayMetrics.density).roundToInt()

    private fun argb(color: Long) = ColorMath.toArgb(color)

    // Alpha zero covers the unspecified colour (16L) as well as transparent.
    private fun visible(color: Long) = argb(color) ushr 24 != 0

    private fun render(node: UiNode, parent: ViewGroup, parentPolicy: LayoutPolicy?) {
        val ctx = context
        val view: View = when (node.kind) {
            Kind.TEXT -> TextView(ctx).also { styleText(it, node) }
            Kind.BUTTON -> Button(ctx).apply {
                text = label(node)
                isEnabled = node.enabled
                setOnClickListener { node.onClick?.invoke() }
                if (visible(node.color)) setTextColor(argb(node.color))
                if (visible(node.background)) backgroundTintList = ColorStateList.valueOf(argb(node.background))
            }
            Kind.ICON -> ImageView(ctx).apply {
                when (val image = node.image) {
                    is ImagePainter -> if (image.drawableId != 0) setImageResource(image.drawableId)
                    // A plain disc in the tint colour stands for the vector; its name tells which icon it is.
                    is VectorImage -> {
                        // The disc is black and is then recoloured by the tint filter below when
                        // the tint is visible; Material3's Icon draws the vector's own paths.
                        setImageDrawable(GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(android.graphics.Color.BLACK) })
                        contentDescription = image.name
                    }
                }
                if (visible(node.color)) setColorFilter(argb(node.color))
            }
            Kind.PROGRESS -> ProgressBar(ctx, null, android.R.attr.progressBarStyleSmall)
            Kind.DIVIDER -> View(ctx).apply { setBackgroundColor(argb(node.color)) }
            Kind.SPACER -> View(ctx)
            Kind.DIALOG -> dialog(node)
            Kind.LAYOUT, Kind.GROUP -> container(node)
        }
        val index = parent.childCount
        parent.addView(view, params(node, parent, parentPolicy, index))
        decorate(view, node)
    }

    private fun styleText(view: TextView, node: UiNode) {
        view.text = node.text
        if (visible(node.color)) view.setTextColor(argb(node.color))
        if (TextUnits.typeOf(node.fontSize) == SP_TYPE) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUnits.valueOf(node.fontSize))
        }
        // Weights of 600 and above become bold and lighter ones stay regular; only alignment value
        // 3 is honoured, as centred.
        if ((node.fontWeight?.weight ?: 400) >= 600) view.setTypeface(view.typeface, android.graphics.Typeface.BOLD)
        if (node.textAlign?.value == 3) view.gravity = Gravity.CENTER_HORIZONTAL
    }

    /** A button's label is the text its content composed. */
    private fun label(node: UiNode): String =
        node.children.joinToString(" ") { if (it.kind == Kind.TEXT) it.text.orEmpty() else label(it) }.trim()

    private fun container(node: UiNode): ViewGroup {
        val policy = node.policy
        val group = if (policy?.kind == LayoutPolicy.Kind.BOX) {
            FrameLayout(context)
        } else {
            LinearLayout(context).apply {
                orientation = if (policy?.kind == LayoutPolicy.Kind.ROW) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                if (policy != null) gravity = gravityOf(policy.alignment)
            }
        }
        node.children.forEach { render(it, group, policy) }
        return group
    }

    // Title and text stacked, then the dismiss and confirm buttons side by side at the end.
    private fun dialog(node: UiNode): ViewGroup {
        val block = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(px(24f), px(20f), px(24f), px(12f))
            if (visible(node.background)) setBackgroundColor(argb(node.background))
        }
        val (title, text, confirm, dismiss) = node.children
        render(title, block, null)
        render(text, block, null)
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        render(dismiss, buttons, null)
        render(confirm, buttons, null)
        block.addView(buttons, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        return block
    }

    private fun gravityOf(alignment: Alignment): Int {
        val h = when (alignment.horizontal) {
            -1 -> Gravity.START
            1 -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        val v = when (alignment.vertical) {
            -1 -> Gravity.TOP
            1 -> Gravity.BOTTOM
            else -> Gravity.CENTER_VERTICAL
        }
        return h or v
    }

    private fun params(node: UiNode, parent: ViewGroup, policy: LayoutPolicy?, index: Int): ViewGroup.LayoutParams {
        var width = if (node.kind == Kind.DIVIDER) MATCH_PARENT else WRAP_CONTENT
        var height = WRAP_CONTENT
        var align: Alignment? = null
        for (element in node.modifier.elements) {
            when (element) {
                is FillWidthElement -> width = MATCH_PARENT
                is SizeElement -> {
                    if (!element.width.isNaN()) width = px(element.width)
                    if (!element.height.isNaN()) height = maxOf(1, px(element.height))
                }
                is AlignElement -> align = element.alignment
            }
        }
        if (parent is FrameLayout) {
            return LayoutParams(width, height, gravityOf(align ?: policy?.alignment ?: Alignment(-1, -1)))
        }
        return LinearLayout.LayoutParams(width, height).apply {
            val gap = policy?.arrangement?.spacing ?: 0f
            if (index > 0 && gap > 0f) {
                if (policy?.kind == LayoutPolicy.Kind.ROW) marginStart = px(gap) else topMargin = px(gap)
            }
        }
    }

    private fun decorate(view: View, node: UiNode) {
        var background: GradientDrawable? = null
        fun drawable() = background ?: GradientDrawable().also {
            background = it
            view.background = it
        }
        var horizontal = 0f
        var vertical = 0f
        for (element in node.modifier.elements) {
            when (element) {
                is PaddingElement -> {
                    horizontal += element.horizontal
                    vertical += element.vertical
                }
                is BackgroundElement -> drawable().apply {
                    setColor(argb(element.color))
                    if (element.shape.circle) shape = GradientDrawable.OVAL else cornerRadius = px(element.shape.cornerRadius).toFloat()
                }
                is BorderModifierNodeElement -> drawable().apply {
                    setStroke(maxOf(1, px(element.width)), argb(element.brush.color))
                    if (element.shape.circle) shape = GradientDrawable.OVAL
                }
                is RotationElement -> view.rotation = element.degrees
                is OffsetElement -> {
                    view.translationX = px(element.x).toFloat()
                    view.translationY = px(element.y).toFloat()
                }
            }
        }
        // Padding is summed and applied inside the view, within any background, whereas Compose
        // applies padding and background in modifier order, so padding placed before a background
        // stays outside it.
        if (horizontal > 0f || vertical > 0f) view.setPadding(px(horizontal), px(vertical), px(horizontal), px(vertical))
    }

    private companion object {
        const val SP_TYPE = 1L shl 32
    }
}
